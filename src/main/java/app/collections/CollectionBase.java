package app.collections;

/**
 * The root of the static collection helpers; MutableCollectionsKt and CollectionsKt build on it.
 */
public abstract class CollectionBase {
}

package app.collections;

/**
 * The common base of the read-only collection classes; AbstractListBase adds nothing to it.
 */
public abstract class AbstractBase {
}

package app.collections;

/**
 * Adds no members. Everything comes from AbstractBase.
 */
public abstract class AbstractListBase extends AbstractBase {
}

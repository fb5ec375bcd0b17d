package app.collections;

/**
 * A collection read by index, as reverseIndex and reversePosition see it.
 */
public interface IndexedCollection {
    int size();

    int elementCount();
}

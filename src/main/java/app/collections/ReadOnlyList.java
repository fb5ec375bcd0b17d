package app.collections;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * A list that can't be changed: subclasses give getSize and get, iteration goes through
 * ArrayIterator and subList is a SubList window onto this list.
 */
public abstract class ReadOnlyList extends AbstractList implements List, KMappedMarker {
    public ReadOnlyList(int i) {
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public Iterator iterator() {
        return new ArrayIterator(this);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return new SubList(this, fromIndex, toIndex);
    }
}

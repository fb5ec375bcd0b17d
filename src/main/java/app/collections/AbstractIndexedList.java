package app.collections;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class AbstractIndexedList extends AbstractList implements List, KMappedMarker {
    public AbstractIndexedList() {
    }

    public abstract int count();

    public abstract Object getElement(int i);

    @Override
    public final Object remove(int i) {
        return getElement(i);
    }

    /**
     * Size comes from count(), so subclasses define the element count there.
     */
    @Override
    public final int size() {
        return count();
    }

    public AbstractIndexedList(int i) {
    }
}

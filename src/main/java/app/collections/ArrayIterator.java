package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * A read-only iterator over either a ReadOnlyList or an array. The mode fixes which cast is used.
 */
public class ArrayIterator implements Iterator, KMappedMarker {
    public int index;
    public final Object source;
    // 0 iterates a ReadOnlyList, 1 an Object array
    public final int mode;

    public ArrayIterator(ReadOnlyList readOnlyList) {
        this.mode = 0;
        this.source = readOnlyList;
    }

    public ArrayIterator(Object[] array) {
        this.mode = 1;
        Intrinsics.checkNotNullParameter(array, "array");
        this.source = array;
    }

    @Override
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                // The size is read on every call, so it follows the list's current size.
                return this.index < ((ReadOnlyList) this.source).getSize();
            default:
                return this.index < ((Object[]) this.source).length;
        }
    }

    @Override
    public final Object next() {
        switch (this.mode) {
            case 0:
                if (hasNext()) {
                    return ((ReadOnlyList) this.source).get(this.index++);
                }
                throw new NoSuchElementException();
            default:
                try {
                    // The index is advanced before the bounds check fails.
                    return ((Object[]) this.source)[this.index++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undoing the increment keeps index at length, so later calls keep throwing
                    // NoSuchElementException.
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
        }
    }

    @Override
    public final void remove() {
        // Both modes reject removal.
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}

package app.collections;

import text.TextUtil;

import java.util.List;
import java.util.RandomAccess;

import kotlin.collections.AbstractList;

/**
 * A window onto source starting at offset. Nothing is copied, so reads go to the source list.
 */
public final class SubList extends ReadOnlyList implements RandomAccess {
    public final int offset;
    public final ReadOnlyList source;
    public final int size;

    public SubList(final ReadOnlyList list, int i, int i2) {
        super(0);
        this.source = list;
        this.offset = i;
        // The range is checked against the source size before size is derived from it.
        AbstractList.Companion.checkRangeIndexes$kotlin_stdlib(i, i2, list.getSize());
        this.size = i2 - i;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        int i = this.size;
        if (index < 0 || index >= i) {
            throw new IndexOutOfBoundsException(TextUtil.formatPair("index: ", ", size: ", index, i));
        }
        return this.source.get(this.offset + index);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        AbstractList.Companion.checkRangeIndexes$kotlin_stdlib(fromIndex, toIndex, this.size);
        int i = this.offset;
        // Example: offset 2, subList(1, 3) gives SubList(source, 3, 5). Nesting always points at
        // the base list.
        return new SubList(this.source, fromIndex + i, i + toIndex);
    }
}

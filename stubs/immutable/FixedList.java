/* Stand-in for the collections library's immutable list, made through a builder. */
package immutable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FixedList extends FixedCollection {
    private final List<Object> items;

    private FixedList(Object[] items) {
        this.items = Collections.unmodifiableList(Arrays.asList(items));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Iterator<Object> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Collects elements in order; build copies them into a new list. */
    public static final class Builder {
        private final List<Object> items = new ArrayList<>();

        public Builder add(Object item) {
            items.add(item);
            return this;
        }

        public FixedList build() {
            return new FixedList(items.toArray());
        }
    }
}

/* Stand-in for an atomic state cell: compare-and-set, and b, its field updater. */
package p7;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class d_2 {
    /** Updates any cell's value atomically. */
    public static final AtomicReferenceFieldUpdater<d_2, Object> b =
            AtomicReferenceFieldUpdater.newUpdater(d_2.class, Object.class, "value");

    private volatile Object value;

    public d_2(Object initial) {
        value = initial;
    }

    /** Sets update when the value is expect; true when it did. */
    public boolean a(Object expect, Object update) {
        return b.compareAndSet(this, expect, update);
    }
}

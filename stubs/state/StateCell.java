/* Stand-in for an atomic state cell: its factory, compare-and-set, and VALUE, its field updater. */
package state;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class StateCell {
    /** Updates any cell's value atomically. */
    public static final AtomicReferenceFieldUpdater<StateCell, Object> VALUE =
            AtomicReferenceFieldUpdater.newUpdater(StateCell.class, Object.class, "value");

    private volatile Object value;

    public StateCell(Object initial) {
        value = initial;
    }

    /** A new state cell holding initial. */
    public static StateCell create(Object initial) {
        return new StateCell(initial);
    }

    /** Sets update when the value is expect; true when it did. */
    public boolean compareAndSet(Object expect, Object update) {
        return VALUE.compareAndSet(this, expect, update);
    }
}

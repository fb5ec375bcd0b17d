/* Stand-in for the futures library's already-completed futures. */
package futureutil;

import listenable.PendingResult;

public final class DoneFutures {
    private DoneFutures() {}

    /** Done from the start, with a null value. */
    public static final PendingResult EMPTY = new PendingResult();

    static {
        EMPTY.complete(null);
    }
}

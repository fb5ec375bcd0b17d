/* Stand-in for the futures library's completer: the one handle that completes its future. */
package futures;

import listenable.PendingResult;

public final class FutureCompleter {
    private final PendingResult future;

    public FutureCompleter(PendingResult future) {
        this.future = future;
    }

    /** Completes the future with value; false when it was already complete. */
    public boolean set(Object value) {
        return future.complete(value);
    }
}

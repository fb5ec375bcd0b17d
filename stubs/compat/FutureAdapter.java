/* Stand-in for the futures library's adapter that turns a resolver into a listenable future. */
package compat;

import futures.FutureCompleter;
import futures.FutureResolver;
import listenable.PendingResult;

public final class FutureAdapter {
    private FutureAdapter() {}

    /** Makes a future, hands its completer to resolver at once, and returns the future. */
    public static PendingResult fromResolver(FutureResolver resolver) {
        PendingResult future = new PendingResult();
        resolver.completeFuture(new FutureCompleter(future));
        return future;
    }
}

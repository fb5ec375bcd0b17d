/* Stand-in for the helpers that complete a deferred with a value or an error. */
package deferred;

import kotlinx.coroutines.CompletableDeferred;

public final class DeferredCompletion {
    private DeferredCompletion() {}

    /** Completes deferred normally with value. */
    public static void complete(Object value, CompletableDeferred<Object> deferred) {
        deferred.complete(value);
    }

    /** Completes deferred exceptionally with error. */
    public static void completeExceptionally(Throwable error, CompletableDeferred<Object> deferred) {
        deferred.completeExceptionally(error);
    }
}

/* Stand-in for the helpers that complete a deferred with a value or an error. */
package E6;

public final class K0_2 {
    private K0_2() {}

    /** Completes deferred normally with value. */
    public static void b(Object value, c0_2 deferred) {
        deferred.complete(value);
    }

    /** Completes deferred exceptionally with error. */
    public static void a(Throwable error, c0_2 deferred) {
        deferred.completeExceptionally(error);
    }
}

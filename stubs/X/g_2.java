/* Stand-in for the futures helpers: an already completed future. */
package X;

public final class g_2 {
    private g_2() {}

    /** A future already completed with value. */
    public static m4.d_2 d(Object value) {
        m4.d_2 future = new m4.d_2();
        future.complete(value);
        return future;
    }
}

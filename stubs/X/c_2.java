/* Stand-in for a future's callback: a on success, c on failure. */
package X;

public interface c_2 {
    void a(Object result);

    void c(Throwable error);
}

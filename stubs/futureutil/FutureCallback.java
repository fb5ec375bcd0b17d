/* Stand-in for a future's callback: onSuccess with its value, onFailure with its error. */
package futureutil;

public interface FutureCallback {
    void onSuccess(Object result);

    void onFailure(Throwable error);
}

/* Stand-in for the futures helpers: an already completed future. */
package futureutil;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

public final class Futures {
    private Futures() {}

    /** A future already completed with value. */
    public static ListenableFuture<Object> immediateFuture(Object value) {
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(value));
    }
}

/* Stand-in for the futures library's already-completed futures. */
package futureutil;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;

public final class DoneFutures {
    private DoneFutures() {}

    /** Done from the start, with a null value. */
    public static final ListenableFuture<Object> EMPTY = immediateFuture(null);

    /** A future already completed with value. */
    public static ListenableFuture<Object> immediateFuture(Object value) {
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(value));
    }
}

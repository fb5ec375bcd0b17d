/* Stand-in for the camera library's settable future; its completer decides when it completes. */
package surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SettableResult {
    public CallbackToFutureAdapter.Completer<Object> completer;
}

/* Stand-in for the camera library's surface output; its close completer ends the close future. */
package surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SurfaceOutputHandle {
    public CallbackToFutureAdapter.Completer<Object> closeCompleter;
}

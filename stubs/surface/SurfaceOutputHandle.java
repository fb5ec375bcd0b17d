/* Stand-in for the camera library's surface output; its close completer ends the close future. */
package surface;

import futures.FutureCompleter;

public class SurfaceOutputHandle {
    public FutureCompleter closeCompleter;
}

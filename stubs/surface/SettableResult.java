/* Stand-in for the camera library's settable future; its completer decides when it completes. */
package surface;

import futures.FutureCompleter;

public class SettableResult {
    public FutureCompleter completer;
}

/* Stand-in for the futures library's resolver: receives the completer and returns a debug label. */
package futures;

public interface FutureResolver {
    Object completeFuture(FutureCompleter completer);
}

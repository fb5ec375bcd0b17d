/* Stand-in for the camera plugin's pending ZoomState call: the callback awaiting its outcome, a ChannelError or null on success. */
package app.dispatch;

import java.util.function.Consumer;

public class ZoomStateReply {
    public final Consumer<ChannelError> callback;

    public ZoomStateReply(Consumer<ChannelError> callback) {
        this.callback = callback;
    }
}

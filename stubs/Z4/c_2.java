/* Stand-in for a tagged wrapper that forwards events to a stream's sink. */
package Z4;

import io.flutter.plugin.common.EventChannel;

public class c_2 {
    public final int type;
    private final EventChannel.EventSink sink;

    public c_2(int type, EventChannel.EventSink sink) {
        this.type = type;
        this.sink = sink;
    }

    public void success(Object event) {
        sink.success(event);
    }
}

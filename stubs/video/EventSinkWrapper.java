/* Stand-in for a tagged wrapper that forwards events to a stream's sink. */
package video;

import io.flutter.plugin.common.EventChannel;

public class EventSinkWrapper {
    public final int type;
    private final EventChannel.EventSink sink;

    public EventSinkWrapper(int type, EventChannel.EventSink sink) {
        this.type = type;
        this.sink = sink;
    }

    public void success(Object event) {
        sink.success(event);
    }
}

/* Stand-in for a queue of video events, delivered by maybeFlush() to the delegate sink when set. */
package video;

import java.util.ArrayList;
import java.util.List;

public class QueuingEventSink {
    public final int type;
    /** The listener's sink; null while nobody listens. */
    public EventSinkWrapper delegate;
    private final List<Object> pending = new ArrayList<>();

    public QueuingEventSink(int type) {
        this.type = type;
    }

    /** Queues event and delivers what is queued. */
    public void success(Object event) {
        pending.add(event);
        maybeFlush();
    }

    /** Delivers the queued events to the delegate in order; without one they stay queued. */
    public void maybeFlush() {
        if (delegate == null) {
            return;
        }
        for (Object event : pending) {
            delegate.success(event);
        }
        pending.clear();
    }
}

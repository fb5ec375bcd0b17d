/* Stand-in for a queue of video events, delivered by H() to the sink r when set. */
package K5;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final int type;
    /** The listener's sink; null while nobody listens. */
    public Z4.c_2 r;
    private final List<Object> pending = new ArrayList<>();

    public a_2(int type) {
        this.type = type;
    }

    /** Queues event and delivers what is queued. */
    public void a(Object event) {
        pending.add(event);
        H();
    }

    /** Delivers the queued events to r in order; without r they stay queued. */
    public void H() {
        if (r == null) {
            return;
        }
        for (Object event : pending) {
            r.success(event);
        }
        pending.clear();
    }
}

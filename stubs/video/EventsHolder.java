/* Stand-in for a tagged holder of the shared events object. */
package video;

public class EventsHolder {
    public final int type;
    public final Object events;

    public EventsHolder(int type, Object events) {
        this.type = type;
        this.events = events;
    }
}

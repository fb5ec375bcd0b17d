/*
 * Wraps one event payload in an immutable holder whose string form shows the EventPayload class
 * and the payload's own string.
 */
package app.events;

import model.EventPayload;

/** An event carrying a payload; its string form names the payload type. */
public final class Event {
    public final EventPayload payload;

    public Event(final EventPayload payload) {
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return "Event{" + "type: " + EventPayload.class + ", payload: " + payload + '}';
    }

}

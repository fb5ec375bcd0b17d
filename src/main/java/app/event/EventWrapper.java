package app.event;

import model.EventPayload;

public final class EventWrapper {
    public final EventPayload payload;

    public EventWrapper(EventPayload payload) {
        // A null payload prints as "null" through string concatenation.
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return "Event{type: " + String.valueOf(EventPayload.class) + ", payload: " + payload + "}";
    }
}

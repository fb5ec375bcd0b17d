/*
 * Checks that Event and EventWrapper print the same text, which is the payload type followed by
 * the payload's toString, and that a null payload still reports the type.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import app.event.EventWrapper;
import model.EventPayload;
import org.junit.Test;

public class EventTest {
    @Test
    public void bothHoldersPrintPayloadTypeAndPayload() {
        EventPayload payload = new EventPayload() {
            @Override
            public String toString() {
                return "p1";
            }
        };
        // The payload is an anonymous subclass, yet the text names class model.EventPayload, so
        // the printed type is not the payload's runtime class.
        String expected = "Event{type: class model.EventPayload, payload: p1}";
        assertEquals(expected, new Event(payload).toString());
        assertEquals(expected, new EventWrapper(payload).toString());
        assertEquals("Event{type: class model.EventPayload, payload: null}", new EventWrapper(null).toString());
    }
}

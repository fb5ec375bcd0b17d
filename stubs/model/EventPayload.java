/* Stand-in for the payload type carried by Event and EventWrapper; it adds no members. */
package model;

public class EventPayload {}

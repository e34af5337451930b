/*
 * Holds one event's fields and compares events by value. equals and hashCode both go through
 * fields(), which Arrays.deepEquals and deepHashCode walk element by element. Payload arrays are
 * therefore compared by their content, not by identity.
 */
package app.transport;

import java.util.Arrays;

/** One event: its transport's name, payload bytes, their encoding, and event and uptime millis; equal by value. */
public final class EventData {
    public final String transportName;
    public final byte[] payload;
    public final String encoding;
    public final long eventMillis;
    public final long uptimeMillis;

    public EventData(String transportName, byte[] payload, String encoding, long eventMillis, long uptimeMillis) {
        this.transportName = transportName;
        // The caller's array is stored without a copy, so changing it later also changes this
        // event's equality and hash code.
        this.payload = payload;
        this.encoding = encoding;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
    }

    private Object[] fields() {
        return new Object[] {transportName, payload, encoding, eventMillis, uptimeMillis};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventData && Arrays.deepEquals(fields(), ((EventData) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(fields());
    }
}

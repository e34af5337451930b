/*
 * Immutable PersistedEvent holding an id, a transport context and an event. The constructor
 * rejects null context or event, so equals, hashCode and toString dereference them without checks.
 * Equality and hashing use all three fields.
 */
package app.storage;

import app.transport.EventData;
import app.transport.TransportContext;

public final class PersistedEventRecord extends PersistedEvent {

    public final long id;

    public final TransportContext transportContext;

    public final EventData event;

    public PersistedEventRecord(long id, TransportContext transportContext, EventData event) {
        this.id = id;
        // Throws NullPointerException with a field-specific message before anything is stored; the
        // id itself accepts any long.
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        }
        this.transportContext = transportContext;
        if (event == null) {
            throw new NullPointerException("Null event");
        }
        this.event = event;
    }

    @Override
    public final EventData getEvent() {
        return this.event;
    }

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matches any PersistedEvent implementation with equal id, context and event.
        if (obj instanceof PersistedEvent) {
            PersistedEvent other = (PersistedEvent) obj;
            return this.id == other.getId()
                && this.transportContext.equals(other.getTransportContext())
                && this.event.equals(other.getEvent());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long j = this.id;
        // The id is folded by XOR of its halves, then mixed with the context and event hashes
        // using multiplier 1000003.
        return (((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003 ^ this.event.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PersistedEvent{id=");
        sb.append(this.id);
        sb.append(", transportContext=");
        sb.append(this.transportContext);
        sb.append(", event=");
        sb.append(this.event);
        sb.append("}");
        return sb.toString();
    }
}

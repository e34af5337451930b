/*
 * Abstract view of a stored event: id, transport context and event data.
 */
package app.storage;

import app.transport.EventData;
import app.transport.TransportContext;

public abstract class PersistedEvent {
    public abstract EventData getEvent();

    public abstract long getId();

    public abstract TransportContext getTransportContext();
}

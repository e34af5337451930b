package app.storage;

import app.transport.EventData;
import app.transport.TransportContext;
import app.transport.TransportRoute;

import java.io.Closeable;

/**
 * Extends Closeable, so a store can be used in try-with-resources.
 */
public interface EventStore extends Closeable {
    int cleanUp();

    long getNextCallTime(TransportContext transportContext);

    boolean hasPendingEvents(TransportRoute route);

    Iterable loadBatch(TransportRoute route);

    void recordFailure(Iterable<PersistedEvent> events);

    /**
     * timestampMs is in milliseconds.
     */
    void recordNextCallTime(long timestampMs, TransportRoute route);

    void recordSuccess(Iterable<PersistedEvent> events);

    PersistedEventRecord persist(TransportRoute route, EventData event);

    Iterable<TransportContext> getAllTransportContexts();
}

/*
 * Contract for a closeable store of events grouped by transport context: persisting and loading
 * batches, recording success, failure and next call times, and cleaning up.
 */
package app.storage;

import app.transport.EventData;
import app.transport.TransportContext;

import java.io.Closeable;

public interface EventStore extends Closeable {
    int cleanUp();

    long getNextCallTime(TransportContext transportContext);

    boolean hasPendingEvents(TransportContext route);

    Iterable loadBatch(TransportContext route);

    void recordFailure(Iterable<PersistedEvent> events);

    void recordNextCallTime(long timestampMs, TransportContext route);

    void recordSuccess(Iterable<PersistedEvent> events);

    PersistedEventRecord persist(TransportContext route, EventData event);

    Iterable<TransportContext> getAllTransportContexts();
}

/*
 * Tests SqliteEventStore against a real database. It checks how events are stored per context and
 * ordered by time, how failures, successes and next-call times are recorded, and how the
 * configured limits apply. The tests also cover a lock timeout and a guarded read. The query
 * helper reads a single value with raw SQL.
 */
package app.storage

import android.database.DatabaseUtils.stringForQuery
import android.database.sqlite.SQLiteDatabase
import app.bridge.TaskCallbackDispatcher
import app.transport.TransportContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.EventRepository.Stored

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private fun SqliteEventStore.query(sql: String) = stringForQuery(readableDatabase, sql, null)

    /** Events per context, oldest first; only contexts with events are listed. */
    @Test
    fun storeEvents() = with(store()) {
        val a1 = persist(ctxA, event("a1", 1000))!!
        val b = persist(ctxB, event("b"))!!
        val a0 = persist(ctxA, event("a0", 2000))!!
        recordNextCallTime(5, TransportContext("idle", 0, null))
        assertEquals(setOf(ctxA, ctxB), getAllTransportContexts().toSet())
        assertEquals(listOf(a0, a1, b), loadBatch(ctxA) + loadBatch(ctxB))
    }

    @Test
    fun recordsAndUnknownContexts() = with(store()) {
        // An unknown context yields an empty batch, no pending events, and a next-call time of 0.
        assertEquals(listOf(0, false, 0L), listOf(loadBatch(ctxB).count(), hasPendingEvents(ctxB), getNextCallTime(ctxB)))
        val events = listOf(persist(ctxA, event("a"))!!, persist(ctxA, event("b"))!!)
        // Failures are counted per event, so two calls on the first event and one on the second
        // give 2 and 1.
        recordFailure(events)
        recordFailure(events.take(1))
        assertEquals("2,1", query("SELECT GROUP_CONCAT(num_attempts) FROM events"))
        recordNextCallTime(77, ctxA)
        // Success deletes the events and their payload rows but keeps the context's next-call time
        // of 77.
        recordSuccess(events)
        assertEquals(listOf(77L, false, "0"), listOf(getNextCallTime(ctxA), hasPendingEvents(ctxA), query("SELECT COUNT(*) FROM event_payloads")))
    }

    @Test
    fun configLimits() = with(store(batch = 2, blob = 4, max = 16)) {
        val long = event("0123456789")
        persist(ctxA, long)
        // With a blob size of 4, the 10-byte payload is split into 3 rows of 4, 4 and 2 bytes, and
        // loads back whole.
        assertEquals("3", query("SELECT COUNT(*) FROM event_payloads"))
        assertEquals(long, (loadBatch(ctxA).single() as PersistedEvent).event)
        persist(ctxA, event("old", 86_400_001L))
        persist(ctxA, event("new"))
        // Three events are stored, but a batch size of 2 limits loadBatch to 2.
        assertEquals(2, loadBatch(ctxA).count())
        // The stored payloads total 10 + 3 + 3 = 16 bytes, which reaches the maximum of 16, so
        // this event is refused and null is returned.
        assertNull(persist(ctxA, event("full")))
        // Only the event older than one day is removed. That leaves 2 events of 10 + 3 = 13 bytes
        // against the maximum of 16.
        assertEquals(1, cleanUp())
        assertEquals(Stored(2, 13, 16), load())
        val other = SQLiteDatabase.openDatabase(readableDatabase.path, null, 0)
        other.beginTransaction()
        // Another connection holds a transaction, so a store with a 100 ms timeout fails with
        // IllegalStateException.
        assertTrue(runCatching { store(timeout = 100).load() }.exceptionOrNull() is IllegalStateException)
        other.endTransaction()
    }

    /** The store read under its own guard. */
    @Test
    fun loadUnderGuard() = with(store()) {
        persist(ctxA, event("abc"))
        persist(ctxB, event("de"))
        // Kind 21 loads under the store's own guard and gives 2 events, 3 + 2 = 5 bytes, and the
        // default maximum of 1000.
        assertEquals(Stored(2, 5, 1000), execute(TaskCallbackDispatcher(this, 21)))
    }
}

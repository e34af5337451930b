/*
 * Decides when each transport context's stored events are uploaded, then sends them as one batch
 * and records the outcome.
 */
package scheduling

import android.os.Handler
import app.bridge.TaskCallbackDispatcher
import app.storage.EventStore
import app.storage.PersistedEvent
import app.transport.TransportContext
import cct.HttpBackend

/** Uploads a context on [handler]'s thread 30 s on, doubled per failed attempt, and not before its next call time. */
class UploadScheduler(val store: EventStore, val backend: HttpBackend, val handler: Handler) : WorkScheduler {
    /** Contexts waiting for their upload, each once. */
    val pending = mutableSetOf<TransportContext>()

    override fun schedule(context: TransportContext, attempt: Int) {
        // A context that is already pending is ignored, and so is its attempt number.
        if (!pending.add(context)) return
        // Attempt 1 waits 30 s and attempt 3 waits 120 s. From attempt 11 on, the wait stays at
        // 30,720 s. A later next call time overrides all of these.
        val delay = maxOf(store.getNextCallTime(context) - System.currentTimeMillis(), 30_000L shl minOf(attempt - 1, 10))
        handler.postDelayed({ upload(context, attempt) }, delay)
    }

    private fun upload(context: TransportContext, attempt: Int) {
        // The context is removed first so that a reschedule from this run is accepted.
        pending.remove(context)
        store.cleanUp()
        val batch = store.loadBatch(context).map { it as PersistedEvent }
        // An empty batch ends the cycle without scheduling again.
        if (batch.isEmpty()) return
        val body = mapOf("backend" to context.backendName, "events" to batch.map { it.event })
        // A thrown error gives null and counts as a failed upload.
        val response = runCatching { TaskCallbackDispatcher(backend, 4).sendRequest(HttpBackend.Request(backend.url, body, null)) }.getOrNull()
        if (response?.code == 200) {
            store.recordSuccess(batch)
            store.recordNextCallTime(System.currentTimeMillis() + response.nextRequestWaitMillis, context)
            // The new schedule respects the next call time that was just recorded.
            if (store.hasPendingEvents(context)) schedule(context, 1)
        } else {
            store.recordFailure(batch)
            schedule(context, attempt + 1)
        }
    }
}

/*
 * At startup, opens the SQLite event store, starts a background thread for uploads and builds the
 * upload scheduler. The same store object serves both as store and as executor.
 */
package scheduling

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import app.R
import app.init.StartupComponent
import app.storage.EventStore
import app.storage.EventStoreConfig
import app.storage.SqliteEventStore
import app.workers.DispatchRunner
import cct.HttpBackend
import holders.ValueHolder
import sync.SyncGuard
import java.net.URL

/** Opens the event store at start and schedules the upload of each context with stored events. */
class SchedulingInitializer : StartupComponent<SchedulingInitializer> {
    lateinit var store: EventStore
    lateinit var scheduler: WorkScheduler
    lateinit var executor: SyncGuard

    override fun create(context: Context): SchedulingInitializer {
        val sqlite = SqliteEventStore(context, EventStoreConfig(10L shl 20, 200, 10_000, 7 * 86_400_000L, 80 shl 10))
        // The thread is started before its looper is taken, because a thread that has not started
        // has no looper yet.
        val handler = Handler(HandlerThread("uploads").apply { start() }.looper)
        val backend = HttpBackend(URL(context.getString(R.string.upload_url)), 40_000, ValueHolder(HttpBackend.EVENTS))
        store = sqlite
        executor = sqlite
        scheduler = UploadScheduler(sqlite, backend, handler)
        // The lateinit fields are all set before this post, so the posted runner finds them ready.
        handler.post(DispatchRunner(this, 13))
        return this
    }

    override fun dependencies() = listOf<Class<out StartupComponent<*>>>()
}

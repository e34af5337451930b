/*
 * Registers this installation with the server, renews its auth token, and reports the outcome to
 * waiters and id listeners. registerEntry and refreshEntry each return a new copy of the entry
 * instead of changing the old one. persistEntry writes that copy only if it differs, and
 * updateCache keeps it in memory. awaitEntry queues a completion source; notifySuccess or
 * notifyFailure then completes every queued source together and empties the queue.
 */
package installations

import android.content.Context
import app.taskdispatch.TaskRunner
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import persistence.InstallationEntry
import persistence.InstallationStore
import persistence.InstallationStore.Status
import java.io.IOException
import java.util.concurrent.Executor

class InstallationService(val app: App, private val server: InstallationServer, private val executor: Executor) {
    class App(val context: Context) {
        var deleted = false

        /**
         * check throws IllegalStateException once deleted is set.
         */
        fun checkAlive() = check(!deleted)
    }

    val store = InstallationStore(app.context)
    val refreshPolicy = RefreshPolicy()
    val idListeners = ArrayList<(String) -> Unit>()
    var cache: InstallationEntry? = null
    private val waiters = ArrayList<TaskCompletionSource<InstallationEntry>>()

    /** Completes at the next validation that registers, refreshes or fails. */
    fun awaitEntry(): Task<InstallationEntry> =
        TaskCompletionSource<InstallationEntry>().also { synchronized(waiters) { waiters.add(it) } }.task

    /**
     * start itself only hands a TaskRunner to the executor.
     */
    fun start() = executor.execute(TaskRunner(this, 17))

    fun registerEntry(entry: InstallationEntry): InstallationEntry {
        // A null grant keeps the old tokens and expiry but marks the entry REGISTER_ERROR.
        val grant = server.register(entry.id) ?: return entry.copy(status = Status.REGISTER_ERROR)
        return entry.copy(status = Status.REGISTERED, refreshToken = grant.refreshToken,
            authToken = grant.authToken, expiresAt = expiry(grant))
    }

    fun refreshEntry(entry: InstallationEntry): InstallationEntry {
        // An IOException is rethrown as InstallationException with the same message. A null grant
        // gives an entry with an empty id and NOT_GENERATED, and InstallationStore.read replaces
        // such an entry with a new id.
        val grant = try {
            server.issueToken(entry.id, entry.refreshToken)
        } catch (e: IOException) {
            throw InstallationException(e.message)
        } ?: return InstallationEntry("", Status.NOT_GENERATED)
        return entry.copy(authToken = grant.authToken, expiresAt = expiry(grant))
    }

    /**
     * A grant of 3600 seconds gives now plus 3,600,000 ms.
     */
    private fun expiry(grant: InstallationServer.Grant) = System.currentTimeMillis() + grant.expiresInSecs * 1000

    fun updateCache(entry: InstallationEntry) { cache = entry }

    /**
     * Data-class equality decides, so an unchanged entry is never written again.
     */
    fun persistEntry(old: InstallationEntry, new: InstallationEntry) { if (new != old) store.write(new) }

    fun onIdChanged(id: String) = idListeners.forEach { it(id) }

    fun notifySuccess(entry: InstallationEntry) = complete { it.trySetResult(entry) }

    fun notifyFailure(e: Exception) = complete { it.trySetException(e) }

    /**
     * trySet calls leave an already completed source as it is. After the clear, later waiters wait
     * for the next outcome.
     */
    private fun complete(action: (TaskCompletionSource<InstallationEntry>) -> Unit) =
        synchronized(waiters) { waiters.forEach(action); waiters.clear() }

    companion object {
        val lock = Any()
    }
}

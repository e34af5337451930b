/*
 * Runs one callback chosen by taskId against target, which each branch casts to the type it
 * expects, so a target of the wrong type fails with ClassCastException only when run() executes.
 * No state is kept beyond the two constructor values, so the same pair always takes the same
 * branch. Most branches forward a single call. The ones with logic send lifecycle events in
 * pause-then-stop order, clear a marked user id before writing it, drain a queue of actions, and
 * validate a stored installation entry under an in-process and a cross-process lock.
 */
package app.taskdispatch

import actions.QueuedAction
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.w_2
import channels.ResultCallback
import com.google.firebase.messaging.FirebaseMessaging
import installations.InstallationException
import installations.InstallationService
import loader.FontPrefetcher
import locking.ProcessLock
import media.MediaLoader
import metadata.SessionMetadata
import persistence.InstallationEntry
import persistence.InstallationStore
import queue.WorkQueue
import source.LoadingPeriod
import streams.StreamWrapper
import ui.PendingUpdate
import webview.InstanceCleaner
import widgets.PopupController
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Runs one of several callbacks on [target], chosen by [taskId]. */
class TaskRunner(val target: Any, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> (target as androidx.media3.exoplayer.dash.DashMediaSource).D()
            1 -> (target as FontPrefetcher).engine.nativeBridge.prefetchDefaultFontManager()
            2 -> { (target as StreamWrapper).tracksEnded = true; target.checkPrepared() }
            3 -> (target as com.google.android.exoplayer2.source.dash.DashMediaSource).x(false)
            4 -> (target as MediaLoader).startLoading()
            5 -> {
                val fm = target as FirebaseMessaging
                if (fm.f.b()) { fm.m() }
            }
            6 -> com.google.android.exoplayer2.source.rtsp.f_2.n(target as com.google.android.exoplayer2.source.rtsp.f_2)
            7 -> androidx.media3.exoplayer.rtsp.f_2.w(target as androidx.media3.exoplayer.rtsp.f_2)
            // A new pool with no core threads and a one-thread maximum runs ContextRunner with
            // code 10 off the caller's thread; with zero keep-alive, its worker ends once the
            // queue is empty.
            8 -> ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                .execute(ContextRunner(target as Context, 10))
            9 -> (target as LoadingPeriod).loadingFinished = true
            10 -> (target as PendingUpdate).commit()
            11 -> {
                val owner = target as w_2
                val registry = owner.f
                if (owner.b == 0) {
                    owner.c = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP requires c to be true, which the step above sets when b is zero, so with
                // a and b both zero one run sends ON_PAUSE followed by ON_STOP.
                if (owner.a == 0 && owner.c) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
            }
            12 -> {
                val tracker = target as SessionMetadata
                var changed = false
                var userId: String? = null
                // The mark serves as a pending-change flag; checking and clearing it under the
                // same lock means two concurrent runs cannot both see it set, so a given change is
                // written once.
                synchronized(tracker.userIdRef) {
                    if (tracker.userIdRef.isMarked()) {
                        userId = tracker.userIdRef.getReference()
                        tracker.userIdRef.set(userId, false)
                        changed = true
                    }
                }
                // The write happens outside the lock with the value captured while the mark was
                // cleared, so file I/O does not hold userIdRef's lock.
                if (changed) { tracker.writer.writeUserId(tracker.sessionId, userId) }
            }
            13 -> (target as InstanceCleaner).cleanUp()
            14 -> (target as androidx.appcompat.widget.Toolbar).j0?.b?.collapseActionView()
            15 -> (target as PopupController).refresh(false)
            16 -> { val map = HashMap<Any?, Any?>(); (target as ResultCallback).complete(map) }
            17 -> validateInstallation()
            else -> {
                // Run queued actions in order until the queue is empty or an active task is set.
                val svc = target as WorkQueue
                val work = svc.pending
                // Each action is removed only after it returns, so it is still at index 0 while
                // running; if it sets svc.active, the loop stops right after removing it, and an
                // exception leaves it queued.
                while (work.isNotEmpty() && svc.active == null) {
                    val msg = work[0] as QueuedAction
                    msg.action.run()
                    work.removeAt(0)
                }
            }
        }
    }

    /** Reads the stored installation entry under the process lock, then registers or
     *  refreshes it as its status requires, stores the result and reports the outcome. */
    private fun validateInstallation() {
        val service = target as InstallationService
        val entry: InstallationEntry
        // The synchronized block orders threads in this process, and ProcessLock also guards the
        // store across processes; release sits in finally so a failing read still frees it, and a
        // null lock is skipped.
        synchronized(InstallationService.lock) {
            val app = service.app
            app.checkAlive()
            val seed = ProcessLock.acquire(app.context)
            entry = try { service.store.read() } finally { seed?.release() }
        }
        val failed = entry.currentStatus() == InstallationStore.Status.REGISTER_ERROR
        val validated: InstallationEntry = try {
            // REGISTER_ERROR and UNREGISTERED entries are registered anew; any other entry is
            // refreshed only when refreshPolicy asks for it.
            if (failed || entry.currentStatus() == InstallationStore.Status.UNREGISTERED) {
                service.registerEntry(entry)
            } else if (service.refreshPolicy.shouldRefresh(entry)) {
                service.refreshEntry(entry)
            } else {
                // An entry that needs neither step returns here without caching, persisting or
                // notifying anyone.
                return
            }
        } catch (e: InstallationException) {
            // On InstallationException, the failure is reported and nothing is cached or
            // persisted.
            service.notifyFailure(e); return
        }
        service.updateCache(validated)
        service.persistEntry(entry, validated)
        // onIdChanged runs only for a REGISTERED result, and before any listener is notified.
        if (validated.currentStatus() == InstallationStore.Status.REGISTERED) { service.onIdChanged(validated.id) }
        when {
            // A REGISTER_ERROR result fails with InstallationException, NOT_GENERATED or
            // ATTEMPT_MIGRATION fails with an IOException asking for a retry, and anything else is
            // reported as success with the new entry.
            validated.currentStatus() == InstallationStore.Status.REGISTER_ERROR ->
                service.notifyFailure(InstallationException())
            validated.status == InstallationStore.Status.NOT_GENERATED ||
                validated.status == InstallationStore.Status.ATTEMPT_MIGRATION ->
                service.notifyFailure(IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."))
            else -> service.notifySuccess(validated)
        }
    }
}

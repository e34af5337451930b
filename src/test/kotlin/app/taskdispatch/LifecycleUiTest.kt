/*
 * Runs TaskRunner and DispatchRunner with fixed kind numbers against lifecycle, UI and resource
 * objects, and checks the state each run leaves behind. The cases cover lifecycle pause and stop,
 * toolbar, popup and pending updates, and a draw executor and reporter. They also cover off-thread
 * profile writing, queue draining, emoji metadata loading from a generated font file, stopping
 * speech and handler threads, releasing camera resources, and a read-only id set.
 */
package app.taskdispatch

import activity.DrawReporter
import activity.HostActivity
import actions.QueuedAction
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.HandlerThread
import android.provider.FontsContract
import android.speech.SpeechRecognizer
import androidx.appcompat.widget.Toolbar
import androidx.emoji2.text.f_2
import androidx.emoji2.text.g_2
import androidx.emoji2.text.h_2
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.w_2
import app.release.Camera
import app.release.Owner
import app.release.ReleaseTask
import app.util.IdConstants
import app.workers.DispatchRunner
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import queue.WorkQueue
import speech.SpeechController
import speech.SpeechSession
import ui.PendingUpdate
import widgets.PopupController
import java.io.Closeable
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class LifecycleUiTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A font file with one table record [table] whose meta-style data map holds one [entry]. */
    private fun font(table: String, entry: String): Uri {
        // The 12-byte header and the 16-byte record end at byte 28, where the record points. The
        // map's 16 bytes and its 12-byte entry bring the entry's value to byte 28 + 28 = 56. That
        // is the last int of the 60-byte buffer, the one the test reads back.
        val b = ByteBuffer.allocate(60).putInt(0x10000).putShort(1).putShort(0).putInt(0)
            .put(table.toByteArray()).putInt(0).putInt(28).putInt(32)
            .putInt(1).putInt(0).putInt(0).putInt(1)
            .put(entry.toByteArray()).putInt(28).putInt(4).putInt(0x1020304)
        // The file name combines both tags, so each variant gets its own file.
        return Uri.fromFile(File(app.filesDir, table + entry).apply { writeBytes(b.array()) })
    }

    @Test
    fun pauseAndStop() {
        // The flags a and b set the resulting lifecycle state. Both zero gives CREATED, a alone
        // gives STARTED, and any b gives INITIALIZED.
        for ((a, b, state) in listOf(Triple(0, 0, State.CREATED), Triple(1, 0, State.STARTED),
                Triple(0, 1, State.INITIALIZED), Triple(1, 1, State.INITIALIZED))) {
            val owner = w_2().also { it.a = a; it.b = b }
            TaskRunner(owner, 11).run()
            assertEquals(state, owner.f.state)
            // c is set exactly when b is 0, and d exactly when both flags are 0.
            assertEquals(b == 0, owner.c)
            assertEquals(a + b == 0, owner.d)
        }
        // With c already true, the run sets d even though b is 1.
        val paused = w_2().also { it.b = 1; it.c = true }
        TaskRunner(paused, 11).run()
        assertTrue(paused.d)
    }

    @Test
    fun toolbarPopupUpdate() {
        val item = Toolbar.Item()
        // Kind 14 collapses the expanded item. Without one, the run does nothing.
        TaskRunner(Toolbar().apply { j0 = Toolbar.Expanded(item) }, 14).run()
        assertFalse(item.expanded)
        TaskRunner(Toolbar(), 14).run()
        val popup = PopupController().apply { items = listOf("a"); animated = true }
        // Kind 15 refreshes the popup without animation.
        TaskRunner(popup, 15).run()
        assertEquals(listOf("a"), popup.shown)
        assertFalse(popup.animated)
        val update = PendingUpdate().apply { pending = 5 }
        TaskRunner(update, 10).run()
        assertEquals(5, update.value)
    }

    @Test
    fun drawExecutorAndReport() {
        var runs = 0
        val executor = HostActivity.DrawExecutor().apply { pendingTask = Runnable { runs++ } }
        // The pending task runs once and is then cleared, so the second run does nothing.
        DispatchRunner(executor, 15).run()
        DispatchRunner(executor, 15).run()
        assertEquals(1, runs)
        executor.pendingTask = Runnable { error("draw") }
        // A task that throws stays pending.
        runCatching { DispatchRunner(executor, 15).run() }
        assertNotNull(executor.pendingTask)
        val reporter = DrawReporter { runs++ }.apply { reporters = 1 }
        // While reporters is non-zero the callback is not run. Once it is zero it runs a single
        // time, so runs goes from 1 to 2 and no higher.
        DispatchRunner(reporter, 16).run()
        assertEquals(1, runs)
        reporter.reporters = 0
        DispatchRunner(reporter, 16).run()
        DispatchRunner(reporter, 16).run()
        assertEquals(2, runs)
    }

    @Test
    fun profileWrittenOffThread() {
        var thread: Thread? = null
        val context = object : ContextWrapper(app) {
            // Records the thread that asks for the application context, showing where kind 8 does
            // its work.
            override fun getApplicationContext() = app.also { thread = Thread.currentThread() }
        }
        TaskRunner(context, 8).run()
        val written = File(app.filesDir, "profileInstalled")
        // Polls for up to 50 × 100 ms, or 5 seconds, because the file is written on another
        // thread.
        for (i in 1..50) if (!written.exists()) Thread.sleep(100)
        assertTrue(written.exists())
        assertNotSame(Thread.currentThread(), thread)
    }

    @Test
    fun drainQueue() {
        val queue = WorkQueue()
        val ran = mutableListOf<Int>()
        queue.pending += QueuedAction { ran += 1 }
        queue.pending += QueuedAction { ran += 2; queue.active = "busy" }
        queue.pending += QueuedAction { ran += 3 }
        // Actions run in order until one sets active, so action 3 is left in the queue.
        TaskRunner(queue, 18).run()
        assertEquals(listOf(1, 2), ran)
        assertEquals(1, queue.pending.size)
        queue.active = null
        queue.pending.add(0, QueuedAction { error("fails") })
        // A throwing action is not removed, so both queued actions remain.
        runCatching { TaskRunner(queue, 18).run() }
        assertEquals(2, queue.pending.size)
    }

    @Test
    fun emojiMetadata() {
        val got = mutableListOf<Any>()
        fun loader(uri: Uri, code: Int = 0) = f_2.b_2(app) { FontsContract.FontInfo(uri, 0, null, 400, false, code) }
            .apply { h = object : h_2 { override fun b(repo: g_2) { got += repo }; override fun a(error: Throwable) { got += error } } }
        val ok = loader(font("meta", "Emji"))
        DispatchRunner(ok, 14).run()
        // The value read back is the final int of the font buffer, and the callback is cleared
        // once it has been used.
        assertEquals(0x1020304, (got.single() as g_2).metadata.getInt(0))
        assertNull(ok.h)
        // Four loads fail: a wrong table tag, a wrong entry tag, a non-zero result code, and a
        // missing file.
        for (l in listOf(loader(font("head", "Emji")), loader(font("meta", "dlng")), loader(font("meta", "Emji"), 1),
                loader(Uri.fromFile(File(app.filesDir, "none"))))) DispatchRunner(l, 14).run()
        assertEquals(4, got.count { it is Throwable })
        // With no callback set, the lookup is never called, so the error block does not run.
        DispatchRunner(f_2.b_2(app) { error("no lookup without a callback") }, 14).run()
    }

    @Test
    fun stopSpeech() {
        val session = SpeechSession()
        DispatchRunner(session, 1).run()
        assertTrue(session.finished)
        // Kind 2 with a null recognizer does nothing.
        DispatchRunner(SpeechController(null), 2).run()
        val recognizer = SpeechRecognizer.createSpeechRecognizer(app).apply { startListening(Intent()) }
        DispatchRunner(SpeechController(recognizer), 2).run()
        val thread = HandlerThread("speech").apply { start() }
        // Kind 9 makes the handler thread finish, so the join returns well before its 5-second
        // limit.
        DispatchRunner(thread, 9).run()
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun releaseKeys() {
        val closed = mutableListOf<Long>()
        val camera = Camera().apply { for (k in 1L..3L) resources[k] = Closeable { closed += k } }
        val owner = Owner().apply { frame.baseCamera = camera }
        // Each task closes and removes its key's resource and clears the owner's pending task.
        for (k in 1L..2L) ReleaseTask(owner, k).also { owner.pendingTask = it }.run()
        assertEquals(listOf(1L, 2L), closed)
        assertEquals(setOf(3L), camera.resources.keys)
        assertNull(owner.pendingTask)
        owner.frame.baseCamera = null
        val task = ReleaseTask(owner, 3).also { owner.pendingTask = it }
        // With no camera the task throws IllegalStateException and stays pending.
        assertTrue(runCatching { task.run() }.exceptionOrNull() is IllegalStateException)
        assertSame(task, owner.pendingTask)
    }

    @Test
    fun ids() {
        assertEquals(setOf(7, 20), IdConstants.retryableStatusCodes)
        // The set cannot be changed, so adding to it fails.
        assertTrue(runCatching { (IdConstants.retryableStatusCodes as MutableSet<Int>).add(1) }.isFailure)
    }
}

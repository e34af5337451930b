/*
 * Exercises the messaging callbacks by running DispatchRunner, TaskRunner and
 * TaskCallbackDispatcher with a fixed kind against messaging objects. The tests check notification
 * delegation and retention at start, auto-init syncing, and handling of proxied notifications.
 * They also cover intent timeouts, wake lock release, token delivery, forwarding a message to the
 * Dart side, and cancelling a scheduled future. Each run is synchronous except where the objects
 * under test say otherwise.
 */
package app.bridge

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import app.messaging.MessageChannel
import app.messaging.StandardCodec
import app.taskdispatch.TaskRunner
import app.workers.DispatchRunner
import cloudmessages.ProxiedMessage
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import events.TokenStream
import io.flutter.embedding.engine.dart.DartMessenger
import messaging.MessagingPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** The messaging callbacks. */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun initWithRetentionOnAndOff() {
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        info.metaData = Bundle().apply { putBoolean("notification_delegation_enabled", false) }
        val off = FirebaseMessaging(app, true, false)
        DispatchRunner(off, 6).run()
        assertNull(notifications.notificationDelegate)
        info.metaData = null
        DispatchRunner(off, 6).run()
        assertEquals("com.google.android.gms", notifications.notificationDelegate)
        // Both runs of the instance built with false as the third argument sent retain false once
        // and handled nothing.
        assertEquals(listOf(false), off.d.retainSent)
        assertEquals(0, off.handled)
        // The instance built with true as the third argument sends retain true, stores it under
        // "retain" in delivery_settings, and counts one handled message.
        val on = FirebaseMessaging(app, true, true)
        DispatchRunner(on, 6).run()
        assertEquals(listOf(true), on.d.retainSent)
        assertTrue(app.getSharedPreferences("delivery_settings", 0).getBoolean("retain", false))
        assertEquals(1, on.handled)
    }

    @Test
    fun autoInitSync() {
        // The two instances differ only in their second constructor argument. Kind 5 syncs once
        // for true and never for false.
        val on = FirebaseMessaging(app, true, false)
        val off = FirebaseMessaging(app, false, false)
        TaskRunner(on, 5).run()
        TaskRunner(off, 5).run()
        assertEquals(1, on.syncs)
        assertEquals(0, off.syncs)
    }

    @Test
    fun proxiedNotification() {
        val fm = FirebaseMessaging(app, true, true)
        val listener = TaskCallbackDispatcher(fm, 0)
        // Both proxied messages are handled and the null result is ignored. Only the message with
        // the analytics extra logs under MessageTracker.
        listener.onSuccess(ProxiedMessage(Intent().putExtra("message_id", "m1").putExtra("analytics", true)))
        listener.onSuccess(ProxiedMessage(Intent().putExtra("message_id", "m2")))
        listener.onSuccess(null)
        assertEquals(2, fm.handled)
        assertEquals(listOf("Notification received: m1"), ShadowLog.getLogsForTag("MessageTracker").map { it.msg })
    }

    @Test
    fun intentTimeout() {
        val completion = TaskCompletionSource<Any?>()
        val timeout = DispatchRunner(IntentProcessor.Request(Intent("slow"), completion), 7)
        // Running kind 7 twice must not fail on the already completed source, and the task must
        // end successful.
        timeout.run()
        timeout.run()
        assertTrue(completion.task.isSuccessful)
    }

    @Test
    fun wakefulIntentRelease() {
        val intent = Intent()
        // The lock is tied to this intent instance, so only completions for the same intent
        // release it.
        val lock = IntentReleaser.acquire(app, intent)
        assertTrue(lock.isHeld)
        TaskCallbackDispatcher(intent, 1).onComplete(ok(null))
        assertFalse(lock.isHeld)
        // A second completion for the released intent, and one for an intent without a lock, must
        // both pass without error.
        TaskCallbackDispatcher(intent, 1).onComplete(ok(null))
        TaskCallbackDispatcher(Intent(), 1).onComplete(ok(null))
    }

    @Test
    fun newTokens() {
        val stream = TokenStream()
        val heard = ArrayList<String>()
        stream.listeners.add { heard.add(it) }
        // Every token reaches the listeners in arrival order, and the stream keeps only the most
        // recent token.
        TaskCallbackDispatcher(stream, 0).onNewToken("t1")
        TaskCallbackDispatcher(stream, 0).onNewToken("t2")
        assertEquals(listOf("t1", "t2"), heard)
        assertEquals("t2", stream.token)
    }

    @Test
    fun messageToDart() {
        val bus = DartMessenger()
        val plugin = MessagingPlugin(bus)
        var got: Any? = null
        // The test listens on the plugin's own channel name, so it receives what kind 0 sends
        // there.
        MessageChannel(bus, plugin.channel.name, StandardCodec.INSTANCE, null).setHandler { message, _ -> got = message }
        TaskCallbackDispatcher(plugin, 0).onChanged(IncomingMessage("id1", "s1", mapOf("k" to "v")))
        val map = mapOf("messageId" to "id1", "senderId" to "s1", "data" to mapOf("k" to "v"))
        // An incoming message is sent as a method name followed by a map of its id, sender and
        // data.
        assertEquals(listOf("Messaging#onMessage", map), got)
    }

    @Test
    fun cancelScheduledFuture() {
        val pool = ScheduledThreadPoolExecutor(1)
        val future = pool.schedule({}, 1, TimeUnit.HOURS)
        // Completing the task cancels the scheduled future. The pool is shut down afterwards so
        // its worker thread does not outlive the test.
        TaskCallbackDispatcher(future, 2).onComplete(ok(null))
        assertTrue(future.isCancelled)
        pool.shutdown()
    }
}

/*
 * Robolectric tests that drive the app's runner classes (BackgroundRunner, DispatchRunner,
 * TaskRunner, CallbackRunner) and check what results. Each runner is built from its targets plus a
 * trailing integer, and different integers exercise different operations on the same kinds of
 * target. The tests cover engine loading, web view error reports, channel replies, instance
 * cleanup, image picker channels and the standard message codec. Messages go through one
 * DartMessenger: a test registers a handler on a MessageChannel, runs the code, then inspects what
 * the handler captured. JUnit builds a new instance per test, so the tests share no state and need
 * no order.
 */
package app.workers

import android.os.Handler
import android.os.HandlerThread
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.imagepicker.PickerApi
import app.imagepicker.PickerMessages
import app.imagepicker.PickerMessages.Result
import app.messaging.MessageChannel
import app.messaging.StandardCodec
import app.storage.DispatchAdapter
import app.taskdispatch.TaskRunner
import channels.ResultCallback
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import compat.CompatResourceError
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.renderer.FlutterRenderer
import io.flutter.plugin.platform.o_2
import loader.EngineLoader
import loader.FontPrefetcher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugin.ResultHolder
import render.RenderLoop
import startup.StartupCallback
import webview.*
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    /**
     * One messenger per test instance, so handlers registered in one test never reach another.
     * imagePickerChannels relies on this when it expects no handlers at all after unregistering.
     */
    private val messenger = DartMessenger()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun engineStart() {
        val loader = EngineLoader()
        // A real looper thread whose Handler receives the startup callback, so the callback runs
        // only when that looper is idled.
        val thread = HandlerThread("engine").apply { start() }
        var ranOn: Thread? = null
        // The start runs twice on purpose. The later assertions expect the native bridge to be
        // initialised once, and the callback to record the thread it ran on.
        repeat(2) { BackgroundRunner(loader, app, Handler(thread.looper), StartupCallback { ranOn = Thread.currentThread() }, 1).run() }
        // Drains the engine looper. Until this point the callback has not run and ranOn is still
        // null.
        shadowOf(thread.looper).idle()
        // The callback must have run on the engine thread, not on the test thread.
        assertSame(thread, ranOn)
        assertSame(app, loader.applicationContext)
        // Two starts but one init call, so a second start must not initialise the bridge again.
        assertEquals(1, loader.nativeBridge.initCalls)
        // A separate runner has FontPrefetcher prefetch through the same loader, and the check
        // reads that loader's bridge counter.
        TaskRunner(FontPrefetcher(loader), 1).run()
        assertEquals(1, loader.nativeBridge.fontManagerPrefetches)
    }

    @Test
    fun engineStandInsFramesAndResults() {
        // No assertion follows, so this run only has to complete without throwing.
        DispatchRunner(FlutterRenderer.d_2(), 18).run()
        val view = o_2()
        DispatchRunner(view, 19).run()
        assertEquals(false, view.visible)
        // Collects, in order, what each callback below receives. The final assertion fixes both
        // the content and the order.
        val replies = ArrayList<Any?>()
        // The frame task must run at once, because its entry is expected first.
        DispatchRunner(RenderLoop.FrameTask { replies += "frame" }, 99).run()
        // Operation 16 must hand the callback a one-element list holding an empty HashMap.
        TaskRunner(ResultCallback { replies += it }, 16).run()
        val holder = ResultHolder().apply { pendingResult = ResultCallback { replies += it } }
        // Two runs but a single expected reply, listOf(1), so the second run must add nothing to
        // replies.
        repeat(2) { DispatchRunner(holder, 20).run() }
        assertEquals(listOf("frame", listOf(HashMap<Any, Any>()), listOf(1)), replies)
    }

    @Test
    fun webViewErrorsGoAsIdentifiers() {
        val registrar = WebViewRegistrar(messenger)
        val api = WebViewClients.Api(registrar)
        // A dynamic proxy gives a WebResourceRequest whose every method returns null. Only its
        // identity is checked.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null }
        // The code and description are never asserted; the checks compare object identity only.
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "offline"
        }
        // First pass: the plain client with the platform error. Second pass: the compat client
        // with CompatResourceError, listened for on the channel name with the Compat suffix.
        for (compat in listOf(false, true)) {
            val args = listOf(if (compat) WebViewClients.CompatClient(api) else WebViewClients.Client(api), WebView(app), request,
                if (compat) CompatResourceError() else error)
            var got: List<*>? = null
            // The handler catches the argument list only on this exact channel name. If the report
            // went elsewhere, got stays null and got!! throws.
            MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError" +
                    (if (compat) "Compat" else ""), registrar.codec(), null).setHandler { message, _ -> got = message as List<*> }
            // The two client kinds are triggered through different runner classes and operation
            // numbers.
            if (compat) CallbackRunner(args[0], args[1], args[2], args[3], 2).run() else BackgroundRunner(args[0], args[1], args[2], args[3], 4).run()
            // Client, web view, request and error must come back as the very same objects in the
            // same order. The registrar's codec therefore has to map them back to the instances
            // that were sent.
            args.forEachIndexed { i, arg -> assertSame(arg, got!![i]) }
        }
        // The expected next id matches seven distinct objects sent across both passes. The first
        // pass sends four; the second sends three, since the request is reused. Counting from 0,
        // the next one gets 7.
        assertEquals(7L, registrar.instances.add(Any()))
    }

    @Test
    fun replyRules() {
        val reply = ErrorReply(7)
        val compat = CompatErrorReply(7)
        // The answers are a three-element error list, a one-element success list, and null.
        for (answer in listOf(listOf("code", "message", null), listOf(null), null)) {
            // Both replies end up in ReplyAdapter: directly with kind 1, and through a_2, which
            // delegates to ReplyAdapter, with kind 12.
            ReplyAdapter(reply, 1).send(answer)
            a_2(compat, 12).send(answer)
            // Every answer, success or not, must mark both replies answered.
            assertTrue(reply.answered && compat.answered)
            // Only a three-element list is taken as the error. For example, ["code", "message",
            // null] is kept whole, while listOf(null) and null must leave error null even after an
            // earlier error.
            assertEquals(answer.takeIf { it?.size == 3 }, reply.error)
            // The reply reached through a_2 must record exactly what the plain one records.
            assertEquals(reply.error, compat.error)
        }
    }

    @Test
    fun instanceCleanUp() {
        val cleaner = InstanceCleaner(messenger)
        val reported = ArrayList<Any?>()
        // Records every id the cleaner reports on its channel.
        MessageChannel(messenger, InstanceCleaner.CHANNEL, StandardCodec.INSTANCE, null).setHandler { id, _ -> reported += id }
        // kept stays strongly referenced for the whole test. The second added object is referenced
        // by nothing, so it can be collected.
        val kept = Any()
        cleaner.add(kept)
        cleaner.add(Any())
        // Collection timing is not guaranteed. The loop therefore tries up to 100 rounds of GC, a
        // 10 ms pause and a cleaner pass, and stops as soon as something is reported.
        repeat(100) { if (reported.isEmpty()) { System.gc(); Thread.sleep(10); TaskRunner(cleaner, 13).run() } }
        DispatchRunner(cleaner, 17).run()
        // Only id 1, the second object added, is reported, and only once. kept, under id 0, is
        // never reported, even after the extra pass with operation 17.
        assertEquals(listOf(1L), reported)
        // The live object can still be looked up under id 0.
        assertSame(kept, cleaner.get(0))
    }

    @Test
    fun imagePickerChannels() {
        // Each handler answers from its first argument, except pickMedia, which always fails.
        DispatchAdapter.registerImagePickerApi(messenger, object : PickerApi {
            override fun pickImages(args: List<*>, result: Result<List<String>>) = result.success(listOf("image:${args[0]}"))
            override fun pickVideos(args: List<*>, result: Result<List<String>>) = result.success(listOf("video:${args[0]}"))
            override fun pickMedia(args: List<*>, result: Result<List<String>>) = result.error("denied", "no access", args[0])
            override fun retrieveLostResults(result: Result<Map<String, Any>>) = result.success(mapOf("paths" to listOf("lost")))
        })
        // The same one-element argument list goes to each method's channel. The reply must arrive
        // inside send, or answer would still be null when read.
        val answers = listOf("pickImages", "pickVideos", "pickMedia", "retrieveLostResults").map {
            var answer: Any? = null
            MessageChannel(messenger, "dev.flutter.pigeon.image_picker_android.ImagePickerApi.$it", PickerMessages.Codec.INSTANCE, null)
                .send(listOf("camera")) { reply -> answer = reply }
            answer
        }
        // A success comes back wrapped in a one-element list, for example [["image:camera"]]. The
        // error comes back as [code, message, details].
        assertEquals(listOf(listOf(listOf("image:camera")), listOf(listOf("video:camera")),
            listOf("denied", "no access", "camera"), listOf(mapOf("paths" to listOf("lost")))), answers)
        // Registering null must remove every handler the earlier call installed, leaving the
        // messenger with none.
        DispatchAdapter.registerImagePickerApi(messenger, null)
        assertTrue(messenger.handlers.isEmpty())
    }

    @Test
    fun codecRoundTrip() {
        val codec = StandardCodec.INSTANCE
        // One value of each supported kind, including a nested map and a byte array.
        val value = listOf(null, true, false, 7, 8L, 1.5, "é", mapOf("k" to listOf(-1)), byteArrayOf(1, 2))
        val decoded = codec.decodeMessage(codec.encodeMessage(value)) as List<*>
        // The list equality also requires 7 to come back as an Int and 8L as a Long, since 7 and
        // 7L are not equal. The byte array is left out here because arrays compare by identity.
        assertEquals(value.dropLast(1), decoded.dropLast(1))
        assertArrayEquals(byteArrayOf(1, 2), decoded.last() as ByteArray)
        // Encoding null gives null rather than a buffer.
        assertNull(codec.encodeMessage(null))
        // An unsupported type is rejected with IllegalArgumentException, and so is a type byte the
        // decoder does not know.
        assertTrue(runCatching { codec.encodeMessage(Any()) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { codec.decodeMessage(java.nio.ByteBuffer.wrap(byteArrayOf(99))) }.exceptionOrNull() is IllegalArgumentException)
    }
}

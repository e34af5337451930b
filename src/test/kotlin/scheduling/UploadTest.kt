/*
 * Robolectric tests of event upload. They cover scheduling from stored events to a local HTTP
 * server, the outcomes of a single sendRequest, and JSON encoding of session events. LocalServer
 * answers through the given lambda and keeps each request body with its key in requests. The
 * scheduler's handler runs on a Robolectric looper, so time passes only when the test idles it.
 * Each step can thus check exactly which uploads have happened.
 */
package scheduling

import app.bridge.TaskCallbackDispatcher
import app.init.ComponentInitializer
import app.init.InitializationProvider
import app.storage.*
import app.transport.EventData
import cct.HttpBackend
import holders.ValueHolder
import jsonencoding.JsonEncoderConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sessions.SessionEvent
import java.net.ServerSocket
import java.net.URL
import java.time.Duration.ofSeconds

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    /** Each context with events is scheduled once at start and uploaded later, a failed one again; the store ends empty. */
    @Test
    fun startUploadsStoredEvents() {
        // Three events in two contexts, stored before the app starts.
        store().run { persist(ctxA, event("a1")); persist(ctxA, event("a2")); persist(ctxB, event("b1")) }
        var code = 500
        // The first answer is 500; every later one is 200. Each answer asks for a 60 s wait.
        val server = LocalServer(18321) { answer(code, """{"nextRequestWaitMillis":60000}""", gzip = true).also { code = 200 } }
        // Clearing the singleton makes the provider build fresh initialised components.
        ComponentInitializer.instance = null
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val app = ComponentInitializer.getInstance(RuntimeEnvironment.getApplication())
            .initializedComponents[SchedulingInitializer::class.java] as SchedulingInitializer
        val scheduler = app.scheduler as UploadScheduler
        val looper = shadowOf(scheduler.handler.looper)
        // Runs whatever startup posted before scheduling is checked.
        looper.idle()
        // Operation 22 schedules each context that has stored events.
        app.executor.execute(TaskCallbackDispatcher(app, 22))
        assertEquals(setOf(ctxA, ctxB), scheduler.pending)
        // After 31 s both contexts have been sent once. One got 500 and is still pending for a
        // retry.
        looper.idleFor(ofSeconds(31))
        assertEquals(2 to 1, server.requests.size to scheduler.pending.size)
        // Another 60 s lets the retry go out, for three requests in all.
        looper.idleFor(ofSeconds(60))
        server.server.stop(0)
        // All three stored events appear across the request bodies, so nothing was lost by the
        // failed first attempt.
        assertEquals(setOf("YTE=", "YTI=", "YjE="), server.requests.flatMap { Regex("payload\":\"(.*?)\"").findAll(it.first) }.map { it.groupValues[1] }.toSet())
        assertEquals(listOf(3, false, false), listOf(server.requests.size) + listOf(ctxA, ctxB).map(app.store::hasPendingEvents))
        // The 60000 ms wait from the reply pushes ctxB's next call time at least 50 s ahead.
        assertTrue(app.store.getNextCallTime(ctxB) > System.currentTimeMillis() + 50_000)
    }

    /** sendRequest's outcomes. */
    @Test
    fun sendRequest() {
        // lateinit lets the handler refer to the server being built, to form the redirect's
        // Location.
        lateinit var server: LocalServer
        server = LocalServer {
            when (requestURI.path) {
                "/gzip" -> answer(200, """{"other":[1],"nextRequestWaitMillis":"1500"}""", gzip = true)
                "/plain" -> answer(200, """{"nextRequestWaitMillis":25}""")
                "/moved" -> answer(302, location = server.url("/plain"))
                else -> answer(500)
            }
        }
        // The default body is one event with a one-byte payload, event time 9 and uptime 5.
        fun send(path: String, body: Any = listOf(EventData("t", byteArrayOf(1), null, 9, 5)), url: URL = server.url(path)) =
            TaskCallbackDispatcher(HttpBackend(url, 5000, ValueHolder(HttpBackend.EVENTS)), 4)
                .sendRequest(HttpBackend.Request(url, body, "key")).run { Triple(code, redirectUrl, nextRequestWaitMillis) }
        // The gzipped reply is decoded, and the wait given as the string "1500" still reads as
        // 1500. The unknown field "other" is ignored.
        assertEquals(Triple(200, null, 1500L), send("/gzip"))
        // The event fields appear in this order, the null encoding is written as an explicit null,
        // and the key arrives with the body.
        assertEquals("""[{"transportName":"t","eventTimeMs":9,"uptimeMs":5,"encoding":null,"payload":"AQ=="}]""" to "key", server.requests[0])
        assertEquals(Triple(200, null, 25L), send("/plain"))
        // A 302 is returned as is, not followed: its Location becomes redirectUrl and the wait
        // falls back to 0.
        assertEquals(Triple(302, server.url("/plain"), 0L), send("/moved"))
        assertEquals(Triple(500, null, 0L), send("/fail"))
        // A body the encoder cannot handle gives code 400.
        assertEquals(Triple(400, null, 0L), send("/plain", listOf(Any())))
        // The port was bound and then closed, so nothing listens there. The failed connection is
        // reported as 500.
        assertEquals(Triple(500, null, 0L), send("", url = URL("http://127.0.0.1:${ServerSocket(0).run { close(); localPort }}/")))
        server.server.stop(0)
    }

    /** A session event to UTF-8 JSON bytes; the writer's null rule. */
    @Test
    fun sessionEventBytes() {
        // Operation 3 turns a SessionEvent into UTF-8 JSON bytes, with the fields in constructor
        // order.
        val bytes = TaskCallbackDispatcher(ValueHolder(0), 3).apply(SessionEvent("SESSION_START", "s2", "s1", 42)) as ByteArray
        assertEquals("""{"eventType":"SESSION_START","sessionId":"s2","firstSessionId":"s1","timestampUs":42}""", String(bytes))
        // With ignoreNullValues, a null map value drops its key, but a null inside a list is kept.
        // é is written as is, not escaped.
        assertEquals("""{"b":[1,true,null,"é"]}""", JsonEncoderConfig(mapOf(), ignoreNullValues = true).encode(mapOf("a" to null, "b" to listOf(1, true, null, "é"))))
    }
}

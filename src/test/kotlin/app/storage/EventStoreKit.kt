/*
 * Shared fixtures for the event store tests. It defines two transport contexts, an event builder
 * that can backdate events, and a store factory with overridable limits. It also provides a
 * loopback HTTP server that records gzip request bodies with their API key header, and an
 * extension that writes a response.
 */
package app.storage

import app.transport.EventData
import app.transport.TransportContext
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Both contexts share a name and differ in their second and third arguments, so they count as
 * separate contexts.
 */
val ctxA = TransportContext("cct", 0, null)
val ctxB = TransportContext("cct", 1, byteArrayOf(7))

/**
 * The timestamp is moved back by ageMs, so events can be made older than the store's age limit.
 */
fun event(payload: String, ageMs: Long = 0) = EventData("t", payload.toByteArray(), "json", System.currentTimeMillis() - ageMs, 5)

/**
 * The fourth config value is fixed at 86,400,000 ms, one day. Events older than that are removed
 * by cleanUp.
 */
fun store(batch: Int = 200, blob: Int = 80, max: Long = 1000, timeout: Int = 10_000) =
    SqliteEventStore(RuntimeEnvironment.getApplication(), EventStoreConfig(max, batch, timeout, 86_400_000L, blob))

/** HTTP server on 127.0.0.1: keeps each gzip request body with its API key, answers through [reply]. */
class LocalServer(port: Int = 0, val reply: HttpExchange.() -> Unit) {
    // Each entry pairs the decoded request body with the X-Goog-Api-Key header, or null when the
    // header is absent.
    val requests = mutableListOf<Pair<String, String?>>()
    // With port 0 the system picks a free port, and url reads the port actually bound.
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { start() }
    init {
        server.createContext("/") {
            // The body is always read as gzip, so a request that is not compressed fails inside
            // the handler.
            requests += GZIPInputStream(it.requestBody).reader().readText() to it.requestHeaders.getFirst("X-Goog-Api-Key")
            it.reply()
            it.close()
        }
    }

    fun url(path: String) = URL("http://127.0.0.1:${server.address.port}$path")
}

/**
 * The Location header is added only when a URL is given.
 */
fun HttpExchange.answer(code: Int, body: String = "{}", gzip: Boolean = false, location: URL? = null) {
    location?.let { responseHeaders.add("Location", "$it") }
    if (gzip) responseHeaders.add("Content-Encoding", "gzip")
    val out = ByteArrayOutputStream()
    (if (gzip) GZIPOutputStream(out) else out).use { it.write(body.toByteArray()) }
    // Headers must be sent before the body is written. The length given is the size after
    // compression when gzip is on.
    sendResponseHeaders(code, out.size().toLong())
    responseBody.write(out.toByteArray())
}

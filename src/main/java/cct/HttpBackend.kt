/*
 * Describes the upload server, the shapes of its requests and responses, and how events are
 * encoded as JSON for it.
 */
package cct

import android.util.Base64
import app.transport.EventData
import holders.ValueHolder
import jsonencoding.Encoder
import jsonencoding.JsonEncoderConfig
import java.net.URL

/** The upload server at [url]; [encoderHolder] holds the JsonEncoderConfig of request bodies. */
class HttpBackend(val url: URL, val readTimeout: Int, val encoderHolder: ValueHolder) {
    class Request(val url: URL, val body: Any, val apiKey: String?)

    class Response(val code: Int, val redirectUrl: URL?, val nextRequestWaitMillis: Long)

    companion object {
        val EVENTS = JsonEncoderConfig(
            mapOf<Class<*>, Encoder>(EventData::class.java to { e, w ->
                e as EventData
                // The payload byte array is not a number, string, collection or map, and it has no
                // object encoder. JsonObjectWriter therefore uses the ByteArray value encoder,
                // which writes it as one Base64 string without line breaks.
                w.add("transportName", e.transportName).add("eventTimeMs", e.eventMillis).add("uptimeMs", e.uptimeMillis)
                    .add("encoding", e.encoding).add("payload", e.payload)
            }),
            mapOf<Class<*>, Encoder>(ByteArray::class.java to { b, w -> w.write(Base64.encodeToString(b as ByteArray, Base64.NO_WRAP)) })
        )
    }
}

/*
 * Encodes a SessionEvent as a JSON object with its four fields as members. Any other type reaches
 * the default fallback and throws EncodingError.
 */
package sessions

import jsonencoding.Encoder
import jsonencoding.JsonEncoderConfig

object SessionEvents {
    val SESSION_EVENT_ENCODER = JsonEncoderConfig(mapOf<Class<*>, Encoder>(SessionEvent::class.java to { e, w ->
        e as SessionEvent
        w.add("eventType", e.eventType).add("sessionId", e.sessionId).add("firstSessionId", e.firstSessionId)
            .add("timestampUs", e.timestampUs)
    }))
}

/*
 * Holds the encoder maps for JSON output and turns one value into a string.
 */
package jsonencoding

import encoders.EncodingError
import java.io.StringWriter

typealias Encoder = (Any, JsonObjectWriter) -> Unit

class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, Encoder>,
    val valueEncoders: Map<Class<*>, Encoder> = mapOf(),
    val fallbackEncoder: Encoder = { value, _ -> throw EncodingError("No encoder for ${value.javaClass}") },
    val ignoreNullValues: Boolean = false
) {
    // Each call uses a fresh writer, flushed before its text is read, so separate calls share no
    // state.
    fun encode(value: Any) = StringWriter().also {
        JsonObjectWriter(it, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues).write(value).finish()
    }.toString()
}

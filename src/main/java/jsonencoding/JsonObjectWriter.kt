/*
 * Streams values as JSON through android.util.JsonWriter. It recurses into collections and maps,
 * and lets encoders write object members through add.
 */
package jsonencoding

import android.util.JsonWriter
import java.io.Writer

/** Writes plain values natively, others through the object encoders, then the value encoders, else the fallback. */
class JsonObjectWriter(
    writer: Writer,
    val objectEncoders: Map<Class<*>, Encoder>,
    val valueEncoders: Map<Class<*>, Encoder>,
    val fallbackEncoder: Encoder,
    val ignoreNullValues: Boolean
) {
    val jsonWriter = JsonWriter(writer)

    fun write(value: Any?): JsonObjectWriter {
        // Encoders are looked up by exact class, so a subclass of a registered type goes to the
        // value encoders or the fallback instead. An object encoder writes between braces, while a
        // value encoder must write the whole value itself.
        val encoder = value?.let { objectEncoders[it.javaClass] }
        when {
            value == null -> jsonWriter.nullValue()
            value is Number -> jsonWriter.value(value)
            value is String -> jsonWriter.value(value)
            value is Boolean -> jsonWriter.value(value)
            value is Collection<*> -> jsonWriter.beginArray().also { value.forEach(::write) }.endArray()
            // Map keys become member names through their string form.
            value is Map<*, *> -> jsonWriter.beginObject().also { value.forEach { (k, v) -> add("$k", v) } }.endObject()
            encoder != null -> jsonWriter.beginObject().also { encoder(value, this) }.endObject()
            else -> (valueEncoders[value.javaClass] ?: fallbackEncoder)(value, this)
        }
        return this
    }

    /** Writes a member of the current object; a null one is left out when ignoreNullValues. */
    fun add(name: String, value: Any?) = if (value == null && ignoreNullValues) this else write(value.also { jsonWriter.name(name) })

    fun finish() = jsonWriter.flush()
}

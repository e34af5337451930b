/*
 * Provides the messenger and a codec for the web view channels. The codec writes plain values in
 * the standard format. Any other object is written as type byte 128 followed by a long identifier
 * taken from instances. On reading, that byte is resolved back to the object through the same
 * InstanceCleaner, so identifiers written by one registrar are only meaningful to that registrar.
 */
package webview

import app.messaging.MessageBus
import app.messaging.MessageCodec
import app.messaging.StandardCodec
import java.io.DataOutputStream
import java.nio.ByteBuffer

/** The web view channels' messenger, and a codec that sends other objects as instance identifiers. */
open class PigeonRegistrar(val messenger: MessageBus) {
    /**
     * This is shared by writing and reading, so identifiers round-trip within this registrar.
     */
    val instances = InstanceCleaner(messenger)

    private val codec = object : StandardCodec() {
        override fun writeValue(out: DataOutputStream, value: Any?) {
            // Only these value types use the standard encoding. Everything else, including sets
            // and arrays other than ByteArray, becomes an identifier.
            if (value == null || value is Boolean || value is Number || value is String || value is ByteArray ||
                value is List<*> || value is Map<*, *>) {
                super.writeValue(out, value)
            } else {
                // Writes the marker byte, then the eight-byte identifier. An object already held
                // reuses its identifier.
                out.write(IDENTIFIER)
                out.writeLong(instances.add(value))
            }
        }

        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
            if (type == IDENTIFIER.toByte()) instances.get(buffer.long) else super.readValueOfType(type, buffer)
    }

    fun codec(): MessageCodec<Any?> = codec

    private companion object {
        const val IDENTIFIER = 128
    }
}

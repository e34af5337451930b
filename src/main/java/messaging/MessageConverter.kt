/*
 * Turns an incoming message into a map of its id, sender and data.
 */
package messaging

import app.bridge.IncomingMessage

object MessageConverter {
    fun toMap(message: IncomingMessage): Map<String, Any?> =
        mapOf("messageId" to message.id, "senderId" to message.sender, "data" to message.data)
}

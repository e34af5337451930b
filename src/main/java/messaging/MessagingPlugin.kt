/*
 * Opens the messaging plugin's channel on the bus, using the standard codec.
 */
package messaging

import app.messaging.MessageBus
import app.messaging.MessageChannel
import app.messaging.StandardCodec

class MessagingPlugin(bus: MessageBus) {
    val channel = MessageChannel(bus, "plugins/messaging", StandardCodec.INSTANCE, null)
}

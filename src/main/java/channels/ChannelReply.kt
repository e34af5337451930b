/*
 * A single-method interface, so a lambda can receive a channel reply.
 */
package channels

/** Takes the reply to a channel message. */
fun interface ChannelReply {
    fun send(reply: Any?)
}

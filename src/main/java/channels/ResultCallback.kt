/*
 * A null value is still sent as a one-item list that holds null.
 */
package channels

/** Answers a channel message with a one-item list of the value. */
class ResultCallback(private val reply: ChannelReply) {
    fun complete(value: Any?) = reply.send(listOf(value))
}

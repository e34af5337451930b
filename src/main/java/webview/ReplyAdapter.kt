/*
 * Turns a channel reply into a completion of the wrapped ErrorReply.
 */
package webview

import channels.ChannelReply

/** A reply list of more than one item is an error; anything else is success. */
class ReplyAdapter(val result: ErrorReply, val kind: Int) : ChannelReply {
    /**
     * A non-list reply or a list of zero or one items completes with a null error. A two-item list
     * becomes the error.
     */
    override fun send(reply: Any?) = result.complete(if (reply is List<*> && reply.size > 1) reply else null)
}

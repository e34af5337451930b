/*
 * Replies to auth messages over a channel, with either a success list or the three-item error list
 * from AuthMessages.wrapError. Every alias below names this same class.
 */
package authbridge

import channels.ChannelReply

/** The reply to one auth message: the answer goes at index 0 of [wrapped]. */
class CompletionReply(val reply: ChannelReply) {
    val wrapped = ArrayList<Any?>()

    fun success() {
        // Items already in wrapped move up one place, and each further success() call inserts
        // another null at the front.
        wrapped.add(0, null)
        reply.send(wrapped)
    }

    fun error(error: AuthMessages.PluginError) = reply.send(AuthMessages.wrapError(error))
}

typealias CompletionAck = CompletionReply
typealias CompletionResult = CompletionReply
typealias CredentialAck = CompletionReply
typealias CredentialReply = CompletionReply
typealias CredentialResultReply = CompletionReply
typealias ProviderCredentialReply = CompletionReply
typealias StringListReply = CompletionReply
typealias SuccessAck = CompletionReply
typealias SuccessReply = CompletionReply
typealias SuccessResult = CompletionReply

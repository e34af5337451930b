/*
 * Shapes an auth plugin error as the three-item list [code, message, details] that is sent back
 * over a channel.
 */
package authbridge

object AuthMessages {
    class PluginError(val code: String, val message: String?, val details: Any?)

    fun wrapError(error: PluginError): ArrayList<Any?> = arrayListOf(error.code, error.message, error.details)
}

/*
 * A SignInException keeps its code and message. Any other exception, or null, becomes code
 * "unknown" with its own message or a default text.
 */
package authbridge

import authsdk.SignInException

object ExceptionParser {
    fun parse(exception: Exception?): AuthMessages.PluginError =
        if (exception is SignInException) AuthMessages.PluginError(exception.code, exception.message, null)
        else AuthMessages.PluginError("unknown", exception?.message ?: "An unknown error occurred.", null)
}

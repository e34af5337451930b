// Plain stand-in for the sign-in service's results, errors and one-time passwords.
package authsdk

import android.content.Context
import android.content.Intent
import android.net.Uri

class SignInOutcome(val uid: String, val email: String?, val displayName: String?)

class SignInException(val code: String, message: String) : Exception(message)

class MethodQueryResult(private val list: List<String>) {
    fun methods() = list
}

class OneTimeSecret(private val context: Context) {
    fun openUrl(url: String) = context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

class OneTimePasswordAssertion(val code: String, val secret: OneTimeSecret?, val enrollmentId: String?)

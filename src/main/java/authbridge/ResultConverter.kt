/*
 * Turns a sign-in outcome into a map of uid, email and displayName; null values are kept.
 */
package authbridge

import authsdk.SignInOutcome

object ResultConverter {
    fun convertAuthResult(outcome: SignInOutcome): Map<String, Any?> =
        mapOf("uid" to outcome.uid, "email" to outcome.email, "displayName" to outcome.displayName)
}

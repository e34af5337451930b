/*
 * Keeps one-time-password assertions by string key in a single map that is shared for the life of
 * the process.
 */
package authbridge

import authsdk.OneTimePasswordAssertion

object MultiFactorStore {
    val assertions = HashMap<String, OneTimePasswordAssertion>()
}

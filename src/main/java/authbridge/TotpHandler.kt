/*
 * The secrets map lives in the companion object, so every TotpHandler instance shares it.
 */
package authbridge

import authsdk.OneTimeSecret

class TotpHandler {
    companion object {
        /** Secrets kept by their id. */
        val secrets = HashMap<String, OneTimeSecret>()
    }
}

class TotpSecretHandler

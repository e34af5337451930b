/*
 * Keeps the latest token and calls listeners in the order they were added.
 */
package events

/** The current messaging token; listeners hear each new one. */
class TokenStream {
    fun interface TokenListener {
        fun onNewToken(token: String)
    }

    var token: String? = null
        private set
    val listeners = ArrayList<TokenListener>()

    fun emit(token: String) {
        // The token is stored before listeners are notified, so a listener that reads token sees
        // the new value.
        this.token = token
        for (listener in listeners) listener.onNewToken(token)
    }
}

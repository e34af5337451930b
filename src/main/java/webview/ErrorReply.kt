/*
 * Records that an answer arrived and keeps its error list, which may be null.
 */
package webview

/** Where the other side's answer to a web view error report ends: [error] is its error list, if any. */
open class ErrorReply(val kind: Int) {
    var answered = false
    var error: List<*>? = null

    fun complete(error: List<*>?) {
        // The answered flag is set even when error is null, so null alone means success.
        answered = true
        this.error = error
    }
}

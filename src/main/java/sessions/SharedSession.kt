/*
 * ReleaseHandler is a single-method callback for that last release.
 */
package sessions

/** A session shared by [refCount] holders; the last release hands it to [releaseHandler]. */
class SharedSession(var refCount: Int, val releaseHandler: ReleaseHandler) {
    fun interface ReleaseHandler {
        fun release()
    }
}

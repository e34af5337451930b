/*
 * Tracks only whether the renderer has been released.
 */
package media

class MediaRenderer {
    var released = false

    fun release() {
        released = true
    }
}

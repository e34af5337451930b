/*
 * Tracks only whether loading has started.
 */
package media

class MediaLoader {
    var loading = false

    fun startLoading() {
        loading = true
    }
}

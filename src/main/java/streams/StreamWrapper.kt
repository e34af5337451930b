/*
 * Tracks whether the stream's tracks ended and derives prepared from that.
 */
package streams

class StreamWrapper {
    var tracksEnded = false
    var prepared = false

    fun checkPrepared() {
        // Prepared only ever turns true here, once tracksEnded is set.
        if (tracksEnded) prepared = true
    }
}

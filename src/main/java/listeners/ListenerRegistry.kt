/*
 * Declares two single-method callbacks, each of which takes a player listener.
 */
package listeners

import app.media.PlayerListener

class ListenerRegistry {
    fun interface Notification {
        fun writeToParcel(out: PlayerListener)
    }

    fun interface IterationDone {
        fun onDataChanged(listener: PlayerListener, events: Flags)
    }
}

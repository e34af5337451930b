package listeners

import app.media.PlayerListener

class ListenerRegistry {
    fun interface Notification {
        fun writeToParcel(out: PlayerListener)
    }

    fun interface IterationDone {
        fun onDataChanged(p0: PlayerListener, p1: Flags)
    }
}

/*
 * A player listener adding an onEvents hook that does nothing by default.
 */
package analytics

import app.media.PlayerListener

interface AnalyticsObserver : PlayerListener {
    fun onEvents() {}

    class EventInfo
}

/*
 * Holds the callback for a pending result, or null when nothing is waiting.
 */
package plugin

import channels.ResultCallback

class ResultHolder {
    var pendingResult: ResultCallback? = null
}

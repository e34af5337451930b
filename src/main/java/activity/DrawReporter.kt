/*
 * Runs the fully drawn callback at most once, and only while no reporters are counted, checking
 * under the reporter's own monitor.
 */
package activity

class DrawReporter(private val reportFullyDrawn: Runnable) {
    var reporters = 0
    var reported = false

    companion object {
        fun runReport(r: DrawReporter) = synchronized(r) {
            if (r.reporters == 0 && !r.reported) { r.reportFullyDrawn.run(); r.reported = true }
        }
    }
}

/*
 * Schedules a context's upload for a given attempt number.
 */
package scheduling

import app.transport.TransportContext

interface WorkScheduler {
    fun schedule(context: TransportContext, attempt: Int)
}

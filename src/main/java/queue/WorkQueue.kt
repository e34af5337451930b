/*
 * Holds queued items and the one that is now active, or null.
 */
package queue

class WorkQueue {
    val pending = ArrayList<Any>()
    var active: Any? = null
}

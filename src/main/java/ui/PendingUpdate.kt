/*
 * Holds a staged value that becomes current only when committed.
 */
package ui

class PendingUpdate {
    var pending: Any? = null
    var value: Any? = null

    /**
     * Copies pending into value, including null, and leaves pending unchanged.
     */
    fun commit() { value = pending }
}

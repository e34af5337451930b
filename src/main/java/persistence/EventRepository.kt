/*
 * Loads a snapshot of a store's counts, which is compared by value.
 */
package persistence

interface EventRepository {
    fun load(): Stored

    /** What a store holds: events, their payload bytes and the most bytes it may hold. */
    data class Stored(val events: Long, val bytes: Long, val maxBytes: Long)
}

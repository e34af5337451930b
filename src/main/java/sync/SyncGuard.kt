/*
 * A contract for running a block as one guarded unit and returning its result.
 */
package sync

/** Runs blocks in one database transaction. */
interface SyncGuard {
    /**
     * Returns whatever the block's run returns, which may be null.
     */
    fun execute(block: CriticalBlock): Any?

    interface CriticalBlock {
        fun run(): Any?
    }
}

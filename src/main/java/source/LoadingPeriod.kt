/*
 * Tracks a period's release and loading state, together with its continue-loading callback.
 */
package source

class LoadingPeriod(val callback: Callback) {
    var released = false
    var loadingFinished = false

    fun interface Callback {
        fun onContinueLoading(period: LoadingPeriod)
    }
}

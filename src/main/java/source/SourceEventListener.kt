/*
 * Receives load and format events tagged with a window index and a period id; Dispatcher carries
 * that pair.
 */
package source

interface SourceEventListener {
    fun onLoadStarted(windowIndex: Int, periodId: Source.PeriodId, info: LoadInfo, data: LoadData)
    fun onLoadCompleted(windowIndex: Int, periodId: Source.PeriodId, info: LoadInfo, data: LoadData)
    fun onFormatChanged(windowIndex: Int, periodId: Source.PeriodId, data: LoadData)

    /** Where a source's events come from: its window and period. */
    class Dispatcher(val windowIndex: Int, val periodId: Source.PeriodId)
}

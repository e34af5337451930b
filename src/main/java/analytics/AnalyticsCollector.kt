/*
 * Stores event info in a SparseArray, keyed by int without boxing.
 */
package analytics

import android.util.SparseArray

/** Holds the latest event info per event flag for the observers. */
class AnalyticsCollector {
    val eventInfos = SparseArray<AnalyticsObserver.EventInfo>()
}

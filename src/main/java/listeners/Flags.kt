/*
 * Wraps a sparse boolean array of event flags.
 */
package listeners

import android.util.SparseBooleanArray

/** The set event flags; [get] gives the i-th of them. */
class Flags(val bits: SparseBooleanArray) {
    fun get(i: Int) = bits.keyAt(i)
}

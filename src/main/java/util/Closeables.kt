/*
 * Closes a resource, logging an IOException instead of throwing it.
 */
package util

import android.util.Log
import java.io.Closeable
import java.io.IOException

object Closeables {
    /**
     * A null closeable does nothing, and the message is logged only on failure.
     */
    fun closeQuietly(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.e("Closeables", message, e)
        }
    }
}

/*
 * Log tags are cut to 23 characters, and debug text is formatted only when that level is enabled.
 */
package logging

import android.util.Log

object Logging {
    fun tag(name: String) = name.take(23)

    fun error(e: Throwable, tag: String, message: String) = Log.e(tag(tag), message, e)

    fun debug(arg: Any?, tag: String, format: String) {
        if (Log.isLoggable(tag(tag), Log.DEBUG)) Log.d(tag(tag), format.format(arg))
    }
}

/*
 * Only logs: a missing analytics extra counts as false, and a missing message_id is printed as
 * null.
 */
package app.bridge

import android.content.Intent
import android.util.Log

object MessageTracker {
    /** Logs a notification's receipt when its intent asks for analytics. */
    fun record(payload: Intent) {
        if (payload.getBooleanExtra("analytics", false)) {
            Log.i("MessageTracker", "Notification received: " + payload.getStringExtra("message_id"))
        }
    }
}

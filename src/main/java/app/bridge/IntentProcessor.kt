/*
 * Namespace for intent handling; Request carries a Task completion source typed Any?.
 */
package app.bridge

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

object IntentProcessor {
    /** An intent being processed; [completion] ends the wait for it. */
    class Request(val intent: Intent, val completion: TaskCompletionSource<Any?>)
}

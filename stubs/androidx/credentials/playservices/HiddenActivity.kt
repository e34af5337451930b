// Stand-in for the credentials library's hidden sign-in activity: reports a failure to its receiver.
package androidx.credentials.playservices

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver

class HiddenActivity : Activity() {
    @JvmField
    var a: ResultReceiver? = null

    fun a(receiver: ResultReceiver, type: String, message: String) {
        receiver.send(Activity.RESULT_CANCELED, Bundle().apply {
            putString("type", type)
            putString("message", message)
        })
        finish()
    }
}

/*
 * A runnable for one context task; when run, any kind other than 10 does nothing.
 */
package app.taskdispatch

import android.content.Context
import androidx.profileinstaller.ProfileInstaller

/** Runs the context task chosen by [kind]; 10 writes the app's install profile. */
class ContextRunner(val context: Context, val kind: Int) : Runnable {
    override fun run() { if (kind == 10) ProfileInstaller.writeProfile(context) }
}

/*
 * An Activity that nests a holder for one optional pending Runnable.
 */
package activity

import android.app.Activity

class HostActivity : Activity() {
    class DrawExecutor { var pendingTask: Runnable? = null }
}

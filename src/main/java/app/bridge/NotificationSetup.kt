/*
 * Makes the com.google.android.gms package the notification delegate on API 29 and later, reading
 * the flag from the application's meta-data.
 */
package app.bridge

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object NotificationSetup {
    /** Lets Play services post the app's notifications unless the manifest's meta-data turns it off. */
    fun initialize(context: Context) {
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // Delegation stays on when there is no meta-data or no such key; only an explicit false
        // skips it, and older API levels always skip.
        if (Build.VERSION.SDK_INT >= 29 && meta?.getBoolean("notification_delegation_enabled", true) != false) {
            context.getSystemService(NotificationManager::class.java)!!.notificationDelegate = "com.google.android.gms"
        }
    }
}

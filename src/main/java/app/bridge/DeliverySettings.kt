/*
 * Pushes the retain flag to the link and records it in private preferences, so repeat calls with
 * the same value are skipped.
 */
package app.bridge

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

object DeliverySettings {
    /** Tells the link whether proxied notifications are retained, unless that value is already kept. */
    fun update(context: Context, link: FirebaseMessaging.Link, retain: Boolean) {
        val prefs = context.getSharedPreferences("delivery_settings", Context.MODE_PRIVATE)
        // contains() is needed because getBoolean's false default would otherwise match a first
        // call with retain false and skip it.
        if (prefs.contains("retain") && prefs.getBoolean("retain", false) == retain) return
        link.setRetain(retain)
        prefs.edit().putBoolean("retain", retain).apply()
    }
}

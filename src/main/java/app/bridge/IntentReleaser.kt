/*
 * Gives each wakeful intent its own partial wake lock, found again through an int id extra; every
 * map access holds the map's monitor.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.os.PowerManager

/** Holds a wake lock for each wakeful intent until it is released. */
object IntentReleaser {
    private const val KEY = "wake_lock_id"
    private val locks = HashMap<Int, PowerManager.WakeLock>()
    private var nextId = 1

    fun acquire(context: Context, intent: Intent): PowerManager.WakeLock = synchronized(locks) {
        val lock = context.getSystemService(PowerManager::class.java)!!
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:wakeful")
        intent.putExtra(KEY, nextId)
        locks[nextId++] = lock
        lock.acquire(60_000L)
        lock
    }

    fun release(intent: Intent) = synchronized(locks) {
        // An intent without the extra reads as 0, an id acquire never hands out since ids start at
        // 1, so nothing is released.
        locks.remove(intent.getIntExtra(KEY, 0))?.release()
    }
}

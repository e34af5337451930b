/*
 * Serialises work between processes through an exclusive lock on one file in the app's storage.
 */
package locking

import android.content.Context
import util.Closeables
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

/** A file lock held across processes. */
class ProcessLock private constructor(private val lock: FileLock) {
    fun release() {
        lock.release()
        Closeables.closeQuietly(lock.channel(), "Failed to close the lock file.")
    }

    companion object {
        fun acquire(context: Context): ProcessLock? {
            var channel: FileChannel? = null
            return try {
                channel = RandomAccessFile(File(context.filesDir, "installation.lock"), "rw").channel
                // lock() blocks until no other process holds the file. A second lock from this
                // same process throws instead, and that leads to null.
                ProcessLock(channel.lock())
            } catch (e: Exception) {
                // On any failure the channel is closed and null is returned, so callers must
                // handle getting no lock.
                Closeables.closeQuietly(channel, "Failed to close the lock file.")
                null
            }
        }
    }
}

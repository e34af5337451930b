/*
 * Writes a session's user id, keys and internal keys as UTF-8 JSON files in that session's own
 * directory. Each write replaces the whole file.
 */
package metadata

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.nio.charset.Charset

/** Files per session in the app's storage. */
class FileStore(context: Context) {
    private val root = File(context.filesDir, "sessions")

    /**
     * The session directory is created on each call if it is missing; the file itself is created
     * only when written.
     */
    fun sessionFile(sessionId: String, name: String) = File(File(root, sessionId).apply { mkdirs() }, name)
}

class MetadataWriter(val fileStore: FileStore) {
    /**
     * org.json drops a key that is put with null, so a null user id writes {}.
     */
    fun writeUserId(sessionId: String, userId: String?) = write(sessionId, "user-data", JSONObject().put("userId", userId))

    fun writeKeys(sessionId: String, keys: Map<*, *>, internal: Boolean) =
        write(sessionId, if (internal) "internal-keys" else "keys", JSONObject(keys))

    private fun write(sessionId: String, name: String, json: JSONObject) =
        fileStore.sessionFile(sessionId, name).writeText(json.toString(), CHARSET)

    companion object {
        val CHARSET: Charset = Charsets.UTF_8

        fun serializeRollouts(list: List<*>): String = JSONObject().put("rolloutsState", JSONArray(list)).toString()

        // The message is logged only when the file was actually deleted.
        fun clearFile(file: File, message: String) {
            if (file.delete()) Log.d("MetadataWriter", message)
        }

        fun deleteFile(file: File) = file.delete()
    }
}

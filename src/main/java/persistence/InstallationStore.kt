/*
 * Reads and writes the installation entry as one JSON file in the app's storage.
 */
package persistence

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.util.UUID

/** The installation entry kept in the app's storage. */
class InstallationStore(context: Context) {
    enum class Status { ATTEMPT_MIGRATION, NOT_GENERATED, UNREGISTERED, REGISTERED, REGISTER_ERROR }

    private val file = File(context.filesDir, "installation.json")

    fun read(): InstallationEntry {
        val json = if (file.exists()) JSONObject(file.readText()) else null
        // An unknown status name throws IllegalArgumentException.
        val status = json?.let { Status.valueOf(it.getString("status")) }
        // A missing file, NOT_GENERATED or ATTEMPT_MIGRATION gives a new random id marked
        // UNREGISTERED, and read does not save it.
        if (json == null || status == Status.NOT_GENERATED || status == Status.ATTEMPT_MIGRATION) {
            return InstallationEntry(UUID.randomUUID().toString(), Status.UNREGISTERED)
        }
        // status is non-null here because the JSON exists. A missing key throws JSONException.
        return InstallationEntry(json.getString("id"), status!!, json.getString("refreshToken"),
            json.getString("authToken"), json.getLong("expiresAt"))
    }

    /**
     * Writes all five fields in the form read expects and replaces the file.
     */
    fun write(entry: InstallationEntry) = file.writeText(JSONObject().put("id", entry.id)
        .put("status", entry.status.name).put("refreshToken", entry.refreshToken)
        .put("authToken", entry.authToken).put("expiresAt", entry.expiresAt).toString())
}

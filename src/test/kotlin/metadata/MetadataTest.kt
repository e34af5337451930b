/*
 * Robolectric tests of SessionMetadata writing a session's user id, custom keys and rollouts as
 * JSON files. It writes through MetadataWriter into per-session files from FileStore.
 * userIdRef.set takes a value and a flag. TaskRunner with operation 12 writes the flagged user id,
 * and BackgroundRunner with operation 3 writes the given keys and rollouts for the named session.
 */
package metadata

import app.taskdispatch.TaskRunner
import app.workers.BackgroundRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetadataTest {
    private val files = FileStore(RuntimeEnvironment.getApplication())
    private val meta = SessionMetadata("s1", MetadataWriter(files))
    private fun file(name: String) = files.sessionFile("s1", name)

    @Test
    fun markedUserIdIsWrittenOnce() {
        meta.userIdRef.set("u1", true)
        // The flag set with the id makes this run write user-data. The second run finds nothing
        // flagged and writes nothing, so the deleted file stays gone.
        TaskRunner(meta, 12).run()
        assertEquals("""{"userId":"u1"}""", file("user-data").readText())
        file("user-data").delete()
        TaskRunner(meta, 12).run()
        assertFalse(file("user-data").exists())
    }

    @Test
    fun sessionFiles() {
        meta.userIdRef.set("u1", false)
        val rollouts = listOf(mapOf("rolloutId" to "r1", "variantId" to "a"), mapOf("rolloutId" to "r2", "variantId" to "b"))
        // Even with the flag false, this call writes user-data along with the keys and rollouts
        // files.
        BackgroundRunner(meta, "s1", mapOf("k1" to "v1", "k2" to "v2"), rollouts, 3).run()
        meta.userIdRef.set(null, false)
        // A null user id, empty keys and empty rollouts must leave the files from the previous
        // call as they were.
        BackgroundRunner(meta, "s1", emptyMap<String, String>(), emptyList<Any>(), 3).run()
        assertEquals("""{"userId":"u1"}""", file("user-data").readText())
        assertEquals("""{"k1":"v1","k2":"v2"}""", file("keys").readText())
        assertEquals("""{"rolloutsState":[{"rolloutId":"r1","variantId":"a"},{"rolloutId":"r2","variantId":"b"}]}""",
            file("rollouts-state").readText())
        // A rollout list that can't be serialized removes the session's rollout file.
        BackgroundRunner(meta, "s1", emptyMap<String, String>(), listOf(Double.NaN), 3).run()
        assertFalse(file("rollouts-state").exists())
    }
}

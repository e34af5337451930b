/*
 * Holds one session's user id and its writer. The reference starts as null and unmarked.
 */
package metadata

import java.util.concurrent.atomic.AtomicMarkableReference

/** The user id of a session; the mark says it changed and is not yet written. */
class SessionMetadata(val sessionId: String, val writer: MetadataWriter) {
    val userIdRef = AtomicMarkableReference<String?>(null, false)
}

/*
 * Holds one session event's type, ids and timestamp.
 */
package sessions

class SessionEvent(val eventType: String, val sessionId: String, val firstSessionId: String, val timestampUs: Long)

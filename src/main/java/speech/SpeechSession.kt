/*
 * A speech session whose inner handler marks the session finished.
 */
package speech

class SpeechSession {
    var finished = false
    val handler = Handler()

    /**
     * As an inner class, the handler sets the finished flag of the session that created it.
     */
    inner class Handler { fun finish() { finished = true } }
}

/*
 * A holder for an optional speech recognizer, which may be null.
 */
package speech

import android.speech.SpeechRecognizer

/**
 * The recognizer is nullable, so code using it must handle its absence.
 */
class SpeechController(val recognizer: SpeechRecognizer?)

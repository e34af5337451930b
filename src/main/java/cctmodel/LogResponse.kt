/*
 * Parses the server's JSON reply to find how long to wait before the next request.
 */
package cctmodel

import android.util.JsonReader
import java.io.Reader

class LogResponse(val nextRequestWaitMillis: Long) {
    companion object {
        /** Reads nextRequestWaitMillis (a number or a string; 0 when absent). */
        fun fromJson(reader: Reader) = JsonReader(reader).run {
            var wait = 0L
            beginObject()
            // Other members are skipped. If the name appears more than once, the last value wins.
            while (hasNext()) if (nextName() == "nextRequestWaitMillis") wait = nextLong() else skipValue()
            endObject()
            LogResponse(wait)
        }
    }
}

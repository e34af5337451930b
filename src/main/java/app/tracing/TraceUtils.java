/*
 * Reports whether system tracing is on and shortens section names to fit, so a 200-character name
 * keeps only its first 127.
 */
package app.tracing;

import android.os.Trace;

public final class TraceUtils {
    public static boolean isEnabled() {
        return Trace.isEnabled();
    }

    /** Trace section names may be at most 127 characters long. */
    public static String toSectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}

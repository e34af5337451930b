/*
 * Throws IllegalStateException when the given camera reference is null.
 */
package app.release;

public final class Closer {
    public static void check(Camera camera) {
        if (camera == null) throw new IllegalStateException("Camera is gone");
    }
}

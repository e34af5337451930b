/*
 * Keeps closeable resources by long key; release removes the entry before closing it and rethrows
 * close failures as UncheckedIOException.
 */
package app.release;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/** Holds closeable resources by key. */
public final class Camera {
    public final Map<Long, Closeable> resources = new HashMap<>();

    public void release(long key) {
        Closeable resource = resources.remove(key);
        // Unknown keys, or releasing the same key twice, do nothing.
        if (resource == null) return;
        try {
            resource.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

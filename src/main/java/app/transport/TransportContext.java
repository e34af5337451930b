/*
 * Describes an upload destination that is compared by value. Deep equality compares extras byte by
 * byte, and a null extras equals only another null. UploadScheduler keys its pending set on this
 * type, so equal contexts share one pending upload.
 */
package app.transport;

import java.util.Arrays;

/** Where events go: a backend name, a priority and optional extras; equal by value. */
public final class TransportContext {
    public final String backendName;
    public final int priority;
    public final byte[] extras;

    public TransportContext(String backendName, int priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    private Object[] fields() {
        return new Object[] {backendName, priority, extras};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransportContext && Arrays.deepEquals(fields(), ((TransportContext) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(fields());
    }
}

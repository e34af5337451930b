/*
 * Abstract getters for event store limits: lock wait timeout, clean-up age, load batch size,
 * per-row payload size and total storage size.
 */
package app.storage;

public abstract class BaseEventStoreConfig {
    public abstract int getCriticalSectionEnterTimeoutMs();

    public abstract long getEventCleanUpAge();

    public abstract int getLoadBatchSize();

    public abstract int getMaxBlobByteSizePerRow();

    public abstract long getMaxStorageSizeInBytes();
}

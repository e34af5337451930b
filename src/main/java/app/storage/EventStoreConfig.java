/*
 * Immutable value holding five event-store limits, with one getter per field. Equality compares
 * through BaseEventStoreConfig getters, so any implementation with the same values is equal.
 * hashCode mixes the same fields in the same order, so equal configs hash alike.
 */
package app.storage;

import app.text.StringBuilderUtils;

public final class EventStoreConfig extends BaseEventStoreConfig {
    public final long eventCleanUpAge;
    public final long maxStorageSizeInBytes;
    public final int criticalSectionEnterTimeoutMs;
    public final int loadBatchSize;
    public final int maxBlobByteSizePerRow;

    /**
     * The parameters are positional, two longs and three ints; swapping two of the ints still
     * compiles.
     */
    public EventStoreConfig(
        long maxStorageSizeInBytes,
        int loadBatchSize,
        int criticalSectionEnterTimeoutMs,
        long eventCleanUpAge,
        int maxBlobByteSizePerRow) {

        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.loadBatchSize = loadBatchSize;
        this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
        this.eventCleanUpAge = eventCleanUpAge;
        this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
    }

    @Override
    public final int getCriticalSectionEnterTimeoutMs() {
        return criticalSectionEnterTimeoutMs;
    }

    @Override
    public final long getEventCleanUpAge() {
        return eventCleanUpAge;
    }

    @Override
    public final int getLoadBatchSize() {
        return loadBatchSize;
    }

    @Override
    public final int getMaxBlobByteSizePerRow() {
        return maxBlobByteSizePerRow;
    }

    @Override
    public final long getMaxStorageSizeInBytes() {
        return maxStorageSizeInBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparing through getters lets equality hold across different BaseEventStoreConfig
        // implementations.
        if (o instanceof BaseEventStoreConfig) {
            BaseEventStoreConfig other = (BaseEventStoreConfig) o;
            return maxStorageSizeInBytes == other.getMaxStorageSizeInBytes()
                && loadBatchSize == other.getLoadBatchSize()
                && criticalSectionEnterTimeoutMs == other.getCriticalSectionEnterTimeoutMs()
                && eventCleanUpAge == other.getEventCleanUpAge()
                && maxBlobByteSizePerRow == other.getMaxBlobByteSizePerRow();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each long is folded to an int by XOR of its high and low halves. For example, 1L << 32
        // folds to 1. Each field is then mixed in turn with multiplier 1000003.
        long j = maxStorageSizeInBytes;
        long j2 = eventCleanUpAge;
        return (((((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003)
            ^ loadBatchSize) * 1000003)
            ^ criticalSectionEnterTimeoutMs) * 1000003)
            ^ ((int) ((j2 >>> 32) ^ j2))) * 1000003
            ^ maxBlobByteSizePerRow;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EventStoreConfig{maxStorageSizeInBytes=");
        sb.append(this.maxStorageSizeInBytes);
        sb.append(", loadBatchSize=");
        sb.append(this.loadBatchSize);
        sb.append(", criticalSectionEnterTimeoutMs=");
        sb.append(this.criticalSectionEnterTimeoutMs);
        sb.append(", eventCleanUpAge=");
        sb.append(this.eventCleanUpAge);
        sb.append(", maxBlobByteSizePerRow=");
        return StringBuilderUtils.appendTail(sb, this.maxBlobByteSizePerRow, "}");
    }
}

/*
 * Maps each format group to its override entry in a read-only FrozenMap; an entry holds the group
 * and an int array of track indices, and its CREATOR rebuilds it through CreatorAdapter kind 1.
 */
package app.selection;

import app.common.CreatorAdapter;
import app.immutable.FrozenMap;
import app.media.BundleConvertible;
import app.workers.FormatGroup;

public final class TrackOverrides implements BundleConvertible {
    public final FrozenMap<FormatGroup, OverrideEntry> overrides;

    public TrackOverrides(FrozenMap<FormatGroup, OverrideEntry> overrides) {
        this.overrides = overrides;
    }

    public static final class OverrideEntry implements BundleConvertible {
        public static final CreatorAdapter CREATOR = new CreatorAdapter(1);
        public final FormatGroup trackGroup;
        public final int[] trackIndices;

        public OverrideEntry(FormatGroup trackGroup, int[] trackIndices) {
            this.trackGroup = trackGroup;
            this.trackIndices = trackIndices;
        }
    }
}

/*
 * Rebuilds objects from Bundles whose keys are numeric strings; any kind other than 0 takes the
 * override-entry path.
 */
package app.common;

import app.immutable.ArrayFrozenList;
import app.media.BundleConvertible;
import app.media.MediaFormat;
import app.selection.TrackOverrides;
import app.support.BundleLists;
import app.workers.FormatGroup;

import android.os.Bundle;

/** Kind 0 makes a MediaFormat, kind 1 a track override entry. */
public final class CreatorAdapter implements BundleConvertible.Creator {
    public final int kind;

    public CreatorAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Presizes the builder to capacity; for example appendInt(8, 5, "id") returns "id5".
     */
    public static String appendInt(int capacity, int value, String prefix) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    @Override
    public BundleConvertible fromBundle(Bundle bundle) {
        if (kind == 0) {
            return new MediaFormat(bundle.getString("0"), bundle.getString("1"));
        }
        // Key "0" holds the group bundle, whose "0" list becomes MediaFormats via BundleLists with
        // MediaFormat.CREATOR and whose "1" is the group id, empty when absent; the outer key "1"
        // holds the track indices.
        Bundle group = bundle.getBundle("0");
        MediaFormat[] formats = BundleLists.fromBundleList(MediaFormat.CREATOR, group.getParcelableArrayList("0"),
                ArrayFrozenList.EMPTY).toArray(new MediaFormat[0]);
        return new TrackOverrides.OverrideEntry(new FormatGroup(group.getString("1", ""), formats), bundle.getIntArray("1"));
    }
}

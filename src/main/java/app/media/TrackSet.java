/*
 * Groups track entries: each Entry pairs a format group with arrays of track support values and
 * selection flags plus one track type, storing the arrays as given.
 */
package app.media;

import app.workers.FormatGroup;

public final class TrackSet {
    public static final class Entry implements BundleConvertible {
        public final FormatGroup group;
        public final int[] trackSupport;
        public final int trackType;
        public final boolean[] trackSelected;

        public Entry(FormatGroup group, int[] trackSupport, int trackType, boolean[] trackSelected) {
            this.group = group;
            this.trackSupport = trackSupport;
            this.trackType = trackType;
            this.trackSelected = trackSelected;
        }
    }
}

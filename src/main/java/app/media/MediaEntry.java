/*
 * Groups clipping types: a mutable Builder collects the settings and ClippingProperties copies
 * them into final fields.
 */
package app.media;

public final class MediaEntry {
    public static final class Clipping {
        public static final class Builder {
            public long startPositionMs;
            /**
             * The end position defaults to Long.MIN_VALUE while every other field starts at zero
             * or false.
             */
            public long endPositionMs = Long.MIN_VALUE;
            public boolean relativeToLiveWindow;
            public boolean relativeToDefaultPosition;
            public boolean startsAtKeyFrame;
        }
    }

    public static final class ClippingProperties implements BundleConvertible {
        public final long startPositionMs;
        public final long endPositionMs;
        public final boolean relativeToLiveWindow;
        public final boolean relativeToDefaultPosition;
        public final boolean startsAtKeyFrame;

        /**
         * Values are copied once, so changing the builder afterwards leaves these properties as
         * they were.
         */
        public ClippingProperties(Clipping.Builder builder) {
            startPositionMs = builder.startPositionMs;
            endPositionMs = builder.endPositionMs;
            relativeToLiveWindow = builder.relativeToLiveWindow;
            relativeToDefaultPosition = builder.relativeToDefaultPosition;
            startsAtKeyFrame = builder.startsAtKeyFrame;
        }
    }
}

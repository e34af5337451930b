/*
 * Holds a format's id and sample MIME type; CREATOR, CreatorAdapter kind 0, rebuilds it from
 * bundle keys "0" and "1".
 */
package app.media;

import app.common.CreatorAdapter;

public final class MediaFormat implements BundleConvertible {
    public static final CreatorAdapter CREATOR = new CreatorAdapter(0);
    public final String id;
    public final String sampleMimeType;

    public MediaFormat(String id, String sampleMimeType) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
    }
}

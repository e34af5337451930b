/*
 * Groups media formats under an id. length is read from the array once, in the constructor, so a
 * null array fails there.
 */
package app.workers;

import app.media.MediaFormat;

public final class FormatGroup {
    public final String id;
    public final MediaFormat[] formats;
    public final int length;

    public FormatGroup(String id, MediaFormat[] formats) {
        this.id = id;
        this.formats = formats;
        length = formats.length;
    }
}

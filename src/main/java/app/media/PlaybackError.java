/*
 * A checked exception carrying an int type and error code alongside its cause.
 */
package app.media;

public class PlaybackError extends Exception {
    public final int type;
    public final int errorCode;

    public PlaybackError(int type, Throwable cause, int errorCode) {
        super(cause);
        this.type = type;
        this.errorCode = errorCode;
    }
}

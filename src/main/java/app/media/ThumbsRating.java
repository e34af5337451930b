/*
 * A thumbs up-or-down rating, built rated through the boolean constructor.
 */
package app.media;

public final class ThumbsRating extends MediaRating {
    /** Null when unrated. */
    public final Boolean thumbsUp;

    public ThumbsRating() {
        thumbsUp = null;
    }

    public ThumbsRating(boolean thumbsUp) {
        this.thumbsUp = thumbsUp;
    }
}

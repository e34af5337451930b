/*
 * A like-or-dislike rating; the no-argument constructor builds the unrated form.
 */
package app.media;

public final class LikeRating extends MediaRating {
    /** Null when unrated. */
    public final Boolean liked;

    public LikeRating() {
        liked = null;
    }

    public LikeRating(boolean liked) {
        this.liked = liked;
    }
}

/*
 * A star rating out of maxStars; the one-argument constructor leaves stars at -1.0.
 */
package app.media;

public final class StarsRating extends MediaRating {
    public final int maxStars;
    public final float stars;

    public StarsRating(int maxStars) {
        this(maxStars, -1.0F);
    }

    public StarsRating(int maxStars, float stars) {
        this.maxStars = maxStars;
        this.stars = stars;
    }
}

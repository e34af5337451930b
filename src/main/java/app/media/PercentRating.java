/*
 * A percentage rating; the no-argument constructor stores -1.0 as the percent.
 */
package app.media;

public final class PercentRating extends MediaRating {
    public final float percent;

    public PercentRating() {
        this(-1.0F);
    }

    public PercentRating(float percent) {
        this.percent = percent;
    }
}

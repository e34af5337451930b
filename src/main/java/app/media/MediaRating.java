/*
 * Abstract base that the rating classes extend, made bundle-convertible.
 */
package app.media;

public abstract class MediaRating implements BundleConvertible {}

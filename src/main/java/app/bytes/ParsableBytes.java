/*
 * An empty final class that SampleOutput takes as its sample data.
 */
package app.bytes;

public final class ParsableBytes {
}

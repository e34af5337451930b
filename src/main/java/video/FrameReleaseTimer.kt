/*
 * Holds the vsync duration and offset in nanoseconds, both starting at zero.
 */
package video

class FrameReleaseTimer {
    var vsyncDurationNs = 0L
    var vsyncOffsetNs = 0L
}

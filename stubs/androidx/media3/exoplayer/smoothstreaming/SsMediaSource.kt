// Stand-in for media3's SmoothStreaming media source: counts the calls the app makes.
package androidx.media3.exoplayer.smoothstreaming

class SsMediaSource {
    var zCalls = 0

    fun z() { zCalls++ }
}

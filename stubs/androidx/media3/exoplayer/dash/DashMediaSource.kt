// Stand-in for media3's DASH media source: counts the calls the app makes.
package androidx.media3.exoplayer.dash

class DashMediaSource {
    var dCalls = 0

    fun D() { dCalls++ }
}

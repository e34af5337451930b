// Stand-in for media3's RTSP media source part f_2: counts the calls the app makes.
package androidx.media3.exoplayer.rtsp

class f_2 {
    var wCalls = 0

    companion object {
        fun w(source: f_2) { source.wCalls++ }
    }
}

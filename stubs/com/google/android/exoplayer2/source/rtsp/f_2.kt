// Stand-in for ExoPlayer 2's RTSP media source part f_2: counts the calls the app makes.
package com.google.android.exoplayer2.source.rtsp

class f_2 {
    var nCalls = 0

    companion object {
        fun n(source: f_2) { source.nCalls++ }
    }
}

// Stand-in for ExoPlayer 2's DASH media source: counts the calls the app makes.
package com.google.android.exoplayer2.source.dash

class DashMediaSource {
    var xCalls = 0
    var yCalls = 0

    fun x(flag: Boolean) { xCalls++ }

    fun y() { yCalls++ }
}

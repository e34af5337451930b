/*
 * Tests DispatchAdapter for each type number. It checks that dispatch calls the expected callbacks
 * on an AnalyticsCallbacks listener. It also checks that fromBundle rebuilds the matching objects
 * and rejects bad input, and that process returns what it is given. Bundles are built with integer
 * keys written in base 36.
 */
package app.storage

import android.os.Bundle
import app.analytics.AnalyticsCallbacks
import app.media.*
import app.player.PlayerTimeoutException
import app.selection.TrackOverrides
import com.google.firebase.components.Component
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerDispatchTest {
    /**
     * Builds the bundle and rebuilds it through the adapter of the given type.
     */
    private fun from(type: Int, vararg kv: Pair<Int, Any>): Any = DispatchAdapter(type).fromBundle(bundle(*kv))

    private fun bundle(vararg kv: Pair<Int, Any>) = Bundle().apply {
        // Each key is written in base 36, so 10 becomes "a". The value's type chooses the put
        // method, and any other value is taken to be an ArrayList of bundles.
        for ((i, v) in kv) with(i.toString(36)) {
            when (v) {
                is Int -> putInt(this, v)
                is Long -> putLong(this, v)
                is Boolean -> putBoolean(this, v)
                is Float -> putFloat(this, v)
                is String -> putString(this, v)
                is IntArray -> putIntArray(this, v)
                is Bundle -> putBundle(this, v)
                else -> putParcelableArrayList(this, v as ArrayList<Bundle>)
            }
        }
    }

    /**
     * Key 0 holds n formats, each with the mime type audio/mp4a, and key 1 holds the group id "g".
     */
    private fun group(n: Int) = bundle(0 to ArrayList(List(n) { bundle(1 to "audio/mp4a") }), 1 to "g")

    private fun rejects(type: Int, vararg kv: Pair<Int, Any>) =
        assertThrows(IllegalArgumentException::class.java) { from(type, *kv) }.message

    @Test
    fun dispatchReachesEveryCallback() {
        val calls = mutableListOf<Any>()
        // The proxy records each called method's name without its first two characters, followed
        // by its first argument when it has one.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsCallbacks::class.java)) { _, m, a ->
            calls += m.name.drop(2)
            a?.let { calls += it[0] }
        } as AnalyticsCallbacks
        // Some types call several callbacks in order. For example, type 19 calls three format
        // callbacks from the most specific to the most general.
        for ((type, names) in mapOf(6 to "Released", 15 to "SeekStarted", 16 to "PlayerReleased",
            17 to "DrmKeysLoaded", 18 to "DrmKeysRemoved", 19 to "VideoInputFormatChanged VideoFormatChanged FormatChanged",
            20 to "VideoDecoderInitialized VideoDecoderReady DecoderInitialized", 21 to "AudioEnabled RendererEnabled",
            22 to "AudioSessionIdChanged", 23 to "DrmSessionAcquired", 24 to "DrmSessionReleased", 25 to "VolumeChanged",
            26 to "SkipSilenceEnabledChanged", 27 to "LoadingChanged IsLoadingChanged", 28 to "DrmKeysRestored",
            0 to "Metadata", 5 to "PlayerError")) {
            calls.clear()
            DispatchAdapter(type).dispatch(listener)
            assertEquals(names, calls.filterIsInstance<String>().joinToString(" "))
        }
        // The last type in the loop is 5, so calls[1] is the error passed to PlayerError.
        val error = calls[1] as PlaybackError
        assertTrue(error.errorCode == 1003 && error.cause is PlayerTimeoutException)
        // A listener that does not implement AnalyticsCallbacks fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { DispatchAdapter(15).dispatch(object : PlayerListener {}) }
    }

    @Test
    fun fromBundleRestoresEveryKind() {
        // The rebuilt override keeps the group id, the second format's mime type, and the track
        // index 1.
        val entry = (from(3, 0 to arrayListOf(bundle(0 to group(2), 1 to intArrayOf(1)))) as TrackOverrides).overrides.values.single()
        assertEquals("g audio/mp4a 1", "${entry.trackGroup.id} ${entry.trackGroup.formats[1].sampleMimeType} ${entry.trackIndices[0]}")
        assertTrue((from(3) as TrackOverrides).overrides.isEmpty())
        assertEquals(true, (from(7, 0 to 0, 1 to true, 2 to true) as LikeRating).liked)
        // When no end is given, the end position defaults to Long.MIN_VALUE.
        val clip = from(8, 0 to 5L, 4 to true) as MediaEntry.ClippingProperties
        assertEquals("5 ${Long.MIN_VALUE} true", "${clip.startPositionMs} ${clip.endPositionMs} ${clip.startsAtKeyFrame}")
        // Type 9 picks the rating class from key 0: 1 gives a percent rating and 3 gives a thumbs
        // rating.
        assertEquals(40f, (from(9, 0 to 1, 1 to 40f) as PercentRating).percent)
        assertEquals(true, (from(9, 0 to 3, 1 to true, 2 to true) as ThumbsRating).thumbsUp)
        assertEquals(3f, (from(10, 0 to 2, 2 to 3f) as StarsRating).stars)
        // A thumbs rating with no values rebuilt by type 11 has a null thumbsUp.
        assertNull((from(11, 0 to 3) as ThumbsRating).thumbsUp)
        val track = from(0, 0 to group(3)) as TrackSet.Entry
        // Every track's support defaults to 0 and the track type defaults to -1.
        assertEquals("[0, 0, 0] -1", "${track.trackSupport.toList()} ${track.trackType}")
    }

    @Test
    fun fromBundleChecksItsInput() {
        assertEquals("Unknown RatingType: 4", rejects(9, 0 to 4))
        // When the rating type is missing, it defaults to -1 and is rejected with the same
        // message.
        assertEquals("Unknown RatingType: -1", rejects(9))
        rejects(7, 0 to 1)
        // A negative start or a negative value under key 1 is rejected for type 8.
        rejects(8, 0 to -1L)
        rejects(8, 1 to -5L)
        // Type 0 without a group fails with NullPointerException.
        assertThrows(NullPointerException::class.java) { from(0) }
    }

    @Test
    fun processReturnsTheRegistrarsComponents() {
        val components = listOf(Component.of("x", String::class.java))
        // process returns the very list the registrar gives, not a copy.
        assertSame(components, DispatchAdapter(0).process { components })
    }
}

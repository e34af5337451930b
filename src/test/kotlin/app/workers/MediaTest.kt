/*
 * Robolectric tests for media dispatch. Recorder implements both the source-event and
 * analytics-observer interfaces and logs each callback's label and arguments into one flat list.
 * Most tests run a numbered runner or TaskCallbackDispatcher against it and compare that list with
 * the exact expected sequence. Others check state on the targets themselves: a period's flags, a
 * stream's prepared flag, a shared session's release, a timer's vsync values, or call counters on
 * media source classes. The id, info and data fields are single instances, so the expected lists
 * can name the very objects passed along.
 */
package app.workers

import analytics.AnalyticsCollector
import analytics.AnalyticsObserver
import android.util.Pair
import android.util.SparseBooleanArray
import android.view.WindowManager
import androidx.media3.decoder.midi.MidiExtractor
import app.bridge.TaskCallbackDispatcher
import app.bytes.ParsableBytes
import app.extractor.SampleOutput
import app.media.PlayerListener
import app.storage.DispatchAdapter
import app.taskdispatch.TaskRunner
import listeners.Flags
import media.MediaLoader
import media.MediaRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerState
import playlist.SourceList
import sessions.SharedSession
import source.LoadData
import source.LoadInfo
import source.LoadingPeriod
import source.Source
import source.SourceEventListener
import streams.StreamWrapper
import video.FrameReleaseTimer

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /** Records the calls it gets and their arguments, in order. */
    class Recorder : SourceEventListener, AnalyticsObserver {
        val calls = mutableListOf<Any?>()
        /**
         * Flattens its arguments into calls, so one callback adds several entries, and expected
         * lists must spell each of them out.
         */
        fun add(vararg a: Any?) = calls.addAll(a)
        override fun onLoadStarted(windowIndex: Int, periodId: Source.PeriodId, info: LoadInfo, data: LoadData) {
            add("started", windowIndex, periodId, info, data)
        }
        override fun onLoadCompleted(windowIndex: Int, periodId: Source.PeriodId, info: LoadInfo, data: LoadData) {
            add("completed", windowIndex, periodId, info, data)
        }
        override fun onFormatChanged(windowIndex: Int, periodId: Source.PeriodId, data: LoadData) { add("format", windowIndex, periodId, data) }
        override fun onEvents() { add("events") }
        /**
         * The payload is logged bare, with no label, which is why writeToParcel expects plain
         * values.
         */
        override fun onPayloadChanged(payload: Any?) { add(payload) }
        override fun onListChanged(list: List<*>) { add(list) }
    }

    private val id = Source.PeriodId()
    private val info = LoadInfo()
    private val data = LoadData()
    private val rec = Recorder()

    @Test
    fun midiConstructor() {
        // Operation 0 must give a no-argument constructor that builds a MidiExtractor.
        assertTrue(DispatchAdapter(0).constructor.newInstance() is MidiExtractor)
    }

    @Test
    fun writeSampleData() {
        val bytes = ParsableBytes()
        // The sample output must get the same buffer, the length 7 as passed, and 0 as its third
        // argument.
        DispatchAdapter.writeSampleData(SampleOutput { d, l, p -> rec.add(d, l, p) }, bytes, 7)
        assertEquals(listOf(bytes, 7, 0), rec.calls)
    }

    @Test
    fun dataChanged() {
        val collector = AnalyticsCollector()
        // Event infos exist only for flags 1 and 4.
        collector.eventInfos.put(1, AnalyticsObserver.EventInfo())
        collector.eventInfos.put(4, AnalyticsObserver.EventInfo())
        val bits = SparseBooleanArray().apply { put(1, true); put(4, true) }
        val dispatcher = TaskCallbackDispatcher(collector, PlayerState(null))
        // With an info for every set flag, the observer gets a single onEvents call.
        dispatcher.onDataChanged(rec, Flags(bits))
        assertEquals(listOf("events"), rec.calls)
        // Flag 9 has no entry in eventInfos, and the next call is expected to throw
        // NullPointerException.
        bits.put(9, true)
        assertThrows(NullPointerException::class.java) { dispatcher.onDataChanged(rec, Flags(bits)) }
    }

    @Test
    fun writeToParcel() {
        // Operation 23 with a PlayerState yields "p", and operation 0 with a list yields the list
        // itself, so the recorder ends with "p" then [1].
        TaskCallbackDispatcher(PlayerState("p"), 23).writeToParcel(rec)
        TaskCallbackDispatcher(listOf(1), 0).writeToParcel(rec)
        assertEquals(listOf("p", listOf(1)), rec.calls)
    }

    @Test
    fun updateFrameRate() {
        // Robolectric's default display, set to 60 Hz below.
        val display = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)!!.defaultDisplay
        shadowOf(display).setRefreshRate(60f)
        val timer = FrameReleaseTimer()
        TaskCallbackDispatcher(timer, 0).updateFrameRate(display)
        // At 60 Hz the period is 1,000,000,000 / 60 = 16,666,666 ns after truncation. The expected
        // offset, 13,333,332, is 80% of that period, truncated.
        assertEquals(16_666_666L to 13_333_332L, timer.vsyncDurationNs to timer.vsyncOffsetNs)
        TaskCallbackDispatcher(timer, 0).updateFrameRate(null)
        // The same timer is reused, so a null display must overwrite the earlier values: both are
        // expected as Long.MIN_VALUE + 1.
        assertEquals(-9223372036854775807L to -9223372036854775807L, timer.vsyncDurationNs to timer.vsyncOffsetNs)
    }

    @Test
    fun sourceEvents() {
        // Every event this dispatcher forwards carries window 3 and id, whichever runner triggers
        // it.
        val dispatcher = SourceEventListener.Dispatcher(3, id)
        BackgroundRunner(dispatcher, rec, id, data, 0).run()
        BackgroundRunner(dispatcher, rec, info, data, 2).run()
        CallbackRunner(dispatcher, rec, info, data, 0).run()
        CallbackRunner(dispatcher, rec, info, data, 1).run()
        // The forwarding listener takes window and id from the Pair, so this event carries window
        // 5 instead of 3.
        CallbackRunner(SourceList.ForwardingListener(SourceList(rec)), Pair(5, id), info, data, 3).run()
        // Each event logs its label, then its arguments. "format" has no LoadInfo, while "started"
        // and "completed" carry both info and data. The runners produce one format, one started,
        // two completed, then the forwarded started.
        assertEquals(listOf("format", 3, id, data, "started", 3, id, info, data, "completed", 3, id, info, data,
            "completed", 3, id, info, data, "started", 5, id, info, data), rec.calls)
    }

    @Test
    fun periods() {
        // Each callback adds its argument. Five runs are expected to produce only two entries, so
        // some runs, toggled via released, must skip the callback.
        val period = LoadingPeriod { rec.add(it) }
        DispatchRunner(period, 0).run()
        period.released = true
        DispatchRunner(period, 0).run()
        DispatchRunner(period, 11).run()
        period.released = false
        DispatchRunner(period, 11).run()
        TaskRunner(period, 9).run()
        assertEquals(listOf(period, period), rec.calls)
        assertTrue(period.loadingFinished)
    }

    @Test
    fun streams() {
        val stream = StreamWrapper()
        // Operation 3 leaves the stream unprepared; operation 2 prepares it.
        DispatchRunner(stream, 3).run()
        assertEquals(false, stream.prepared)
        TaskRunner(stream, 2).run()
        assertTrue(stream.prepared)
    }

    @Test
    fun loaderRendererSession() {
        val loader = MediaLoader()
        val renderer = MediaRenderer()
        TaskRunner(loader, 4).run()
        DispatchRunner(renderer, 5).run()
        assertTrue(loader.loading && renderer.released)
        // The expected sequence fits a count of 3 taken down once per operation-12 run. At 2 and 1
        // nothing happens, at 0 the release action runs, and a further run fails with the message
        // "-1".
        val session = SharedSession(3) { rec.add("released") }
        repeat(2) { DispatchRunner(session, 12).run() }
        assertEquals(emptyList<Any>(), rec.calls)
        DispatchRunner(session, 12).run()
        assertEquals(listOf("released"), rec.calls)
        assertEquals("-1", assertThrows(IllegalStateException::class.java) { DispatchRunner(session, 12).run() }.message)
    }

    @Test
    fun mediaStandIns() {
        val dash3 = androidx.media3.exoplayer.dash.DashMediaSource()
        val dash2 = com.google.android.exoplayer2.source.dash.DashMediaSource()
        val rtsp2 = com.google.android.exoplayer2.source.rtsp.f_2()
        val rtsp3 = androidx.media3.exoplayer.rtsp.f_2()
        val ss = androidx.media3.exoplayer.smoothstreaming.SsMediaSource()
        TaskRunner(dash3, 0).run()
        TaskRunner(dash2, 3).run()
        TaskRunner(rtsp2, 6).run()
        TaskRunner(rtsp3, 7).run()
        DispatchRunner(dash2, 4).run()
        DispatchRunner(rtsp3, 8).run()
        DispatchRunner(ss, 10).run()
        // Expected counts per source: dash3 d 1, dash2 x 1 and y 1, rtsp2 n 1, rtsp3 w 2, ss z 1.
        // dash2's two counters come from TaskRunner 3 and DispatchRunner 4. rtsp3's two w calls
        // come from TaskRunner 7 and DispatchRunner 8.
        assertEquals(listOf(1, 1, 1, 1, 2, 1), listOf(dash3.dCalls, dash2.xCalls, dash2.yCalls, rtsp2.nCalls, rtsp3.wCalls, ss.zCalls))
    }
}

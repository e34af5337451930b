/*
 * Runs one of many callbacks picked by kind on a target cast per branch; an unmatched kind treats
 * target as a RenderLoop.FrameTask. Several branches guard against running twice or after release:
 * a released loading period is skipped, pending tasks and results are cleared once used, and a
 * shared session's count is decremented with a release at zero. The longest branch loads an emoji
 * font on the calling thread and builds a metadata repo from it. It then passes the result or the
 * error to h under the lock on d.
 */
package app.workers

import activity.DrawReporter
import activity.HostActivity
import app.bridge.DeliverySettings
import app.bridge.IntentProcessor
import app.bridge.NotificationSetup
import app.bridge.TaskCallbackDispatcher

import android.os.HandlerThread
import android.os.Trace
import android.util.Log

import androidx.media3.exoplayer.smoothstreaming.SsMediaSource

import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.firebase.messaging.FirebaseMessaging

import emojidata.MetadataReader
import fonts.FontFiles
import fonts.TypefaceFactory
import installations.InstallationService

import io.flutter.embedding.engine.renderer.FlutterRenderer

import media.MediaRenderer
import plugin.ResultHolder
import render.RenderLoop
import scheduling.SchedulingInitializer
import sessions.SharedSession
import source.LoadingPeriod
import speech.SpeechController
import speech.SpeechSession
import streams.StreamWrapper
import webview.InstanceCleaner

/** Runs one of several callbacks on [target], chosen by [kind]. */
class DispatchRunner(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
                    0 -> {
                val period = target as LoadingPeriod
                // Skipping a released period keeps a late run from asking for more loading; kind
                // 11 repeats this same check.
                if (!period.released) period.callback.onContinueLoading(period)
            }
                    1 -> (target as SpeechSession).handler.finish()
                    2 -> (target as SpeechController).recognizer?.stopListening()
                    3 -> (target as StreamWrapper).checkPrepared()
                    4 -> (target as DashMediaSource).y()
                    5 -> (target as MediaRenderer).release()
                    6 -> { val fm = target as FirebaseMessaging
                            val ctx = fm.c
                            NotificationSetup.initialize(ctx)
                            DeliverySettings.update(ctx, fm.d, fm.l())
                            if (fm.l()) { fm.h() }
                    }
                    7 -> { val t = target as IntentProcessor.Request
                            Log.w("FirebaseMessaging", "Service took too long to process intent: " + t.intent.action + " finishing.")
                            t.completion.trySetResult(null) }
                    8 -> androidx.media3.exoplayer.rtsp.f_2.w(target as androidx.media3.exoplayer.rtsp.f_2)
                    9 -> (target as HandlerThread).quit()
                    10 -> (target as SsMediaSource).z()
                    11 -> { val period = target as LoadingPeriod
                            if (!period.released) period.callback.onContinueLoading(period) }
                    12 -> { val session = target as SharedSession
                            // For example, a count of 2 becomes 1 and nothing happens, 1 becomes 0
                            // and releaseHandler.release() runs, and 0 becomes -1 and throws with
                            // the message "-1".
                            session.refCount--
                            if (session.refCount == 0) {
                                session.releaseHandler.release()
                            } else if (session.refCount < 0) {
                                throw IllegalStateException(session.refCount.toString())
                            } }
                    13 -> { val initializer = target as SchedulingInitializer
                            // Hands a TaskCallbackDispatcher with code 22 to the initializer's
                            // executor instead of running it inline.
                            val task = TaskCallbackDispatcher(initializer, 22)
                            val executor = initializer.executor
                            executor.execute(task) }
                    14 -> {
                // Load the emoji font, build the metadata repo and hand it to the waiting callback.
                val loader = target as androidx.emoji2.text.f_2.b_2
                synchronized(loader.d) {
                    // If h is null when checked under the lock, the branch returns before any font
                    // is fetched.
                    if (loader.h == null) {
                        return
                    }
                }
                try {
                    val info = loader.d()
                    val resultCode = info.resultCode
                    // A result code of 2 only enters and leaves the lock; any nonzero code, 2
                    // included, then throws, for example code 1 gives "fetchFonts result is not
                    // OK. (1)".
                    if (resultCode == 2) { synchronized(loader.d) {} }
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    // config is the value of the inner try, the g_2 built from the typeface and
                    // the metadata read from the mapped buffer; the trace sections nest, so the
                    // inner one ends first.
                    val config = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceFactory.instance.create(loader.a, arrayOf(info), 0)
                        val buffer = FontFiles.map(loader.a, info.uri)
                        // A missing buffer or typeface throws here and is handled by the catch
                        // below like any other failure.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            androidx.emoji2.text.g_2(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // Both success and failure pass the outcome to h under the lock and then call
                    // loader.b(); if h has become null since the check, the outcome is dropped.
                    synchronized(loader.d) { loader.h?.b(config) }
                    loader.b()
                } catch (t: Throwable) {
                    synchronized(loader.d) { loader.h?.a(t) }
                    loader.b()
                }
            }
                    15 -> { val executor = target as HostActivity.DrawExecutor
                            val task = executor.pendingTask
                            if (task != null) {
                                task.run()
                                // The task is cleared only after run() returns, so a task that
                                // throws stays pending and a later run tries it again.
                                executor.pendingTask = null
                            } }
                    16 -> DrawReporter.runReport(target as DrawReporter)
                    17 -> (target as InstanceCleaner).cleanUp()
                    18 -> target as FlutterRenderer.d_2
                    19 -> (target as io.flutter.plugin.platform.o_2).e(false)
                    20 -> { val holder = target as ResultHolder
                            val result = holder.pendingResult
                            if (result != null) { result.complete(1) }
                            // The holder is cleared whether or not a result was pending, so a
                            // second run completes nothing.
                            holder.pendingResult = null }
                    21 -> (target as InstallationService).start()
                    else -> (target as RenderLoop.FrameTask).execute()
        }
    }
}

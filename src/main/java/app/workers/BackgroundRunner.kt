/*
 * Runs one of five callbacks picked by kind, using four untyped payloads that each branch casts to
 * the types it needs. Two branches forward media-source load events to a listener. One starts an
 * engine loader and then posts a startup callback. One writes a session's user id, custom keys and
 * rollout state to files. The last forwards a web resource error over a Flutter pigeon message
 * channel.
 */
package app.workers

import android.content.Context
import android.os.Handler
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import app.messaging.MessageChannel
import loader.EngineLoader
import metadata.MetadataWriter
import metadata.SessionMetadata
import source.LoadData
import source.LoadInfo
import source.Source
import source.SourceEventListener
import startup.StartupCallback
import util.Closeables
import webview.ErrorReply
import webview.PigeonRegistrar
import webview.ReplyAdapter
import webview.WebViewClients
import webview.WebViewRegistrar

import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class BackgroundRunner(val payloadA: Any, val payloadB: Any, val payloadC: Any, val payloadD: Any, val kind: Int) : java.lang.Runnable {
    override fun run() {
        when (kind) {
            0 -> run {
                val dispatcher = payloadA as SourceEventListener.Dispatcher
                val listener = payloadB as SourceEventListener
                // Only the window index is taken from the dispatcher; the period id comes from
                // payloadC, unlike kind 2, which uses the dispatcher's own.
                listener.onFormatChanged(dispatcher.windowIndex, payloadC as Source.PeriodId, payloadD as LoadData)
            }
            1 -> run {
                val task = payloadA as EngineLoader
                // The callback is posted only after start returns, so it runs on the handler's
                // thread once start has finished with the application context.
                task.start((payloadB as Context).applicationContext, null)
                val handler = payloadC as Handler
                val callback = payloadD as StartupCallback
                handler.post(callback)
            }
            2 -> run {
                val res = payloadA as SourceEventListener.Dispatcher
                val callback = payloadB as SourceEventListener
                callback.onLoadStarted(res.windowIndex, res.periodId, payloadC as LoadInfo, payloadD as LoadData)
            }
            3 -> run {
                val metadata = payloadA as SessionMetadata
                val reference = metadata.userIdRef.getReference()
                val sessionId = payloadB as String
                val writer = metadata.writer
                // The user id is written only when one is set, and an empty map or list skips
                // writing keys or rollouts for this session.
                if (reference != null) {
                    writer.writeUserId(sessionId, metadata.userIdRef.getReference())
                }
                val map = payloadC as Map<*, *>
                if (!map.isEmpty()) {
                    writer.writeKeys(sessionId, map, false)
                }
                val list = payloadD as List<*>
                if (list.isNotEmpty()) {
                    val file = writer.fileStore.sessionFile(sessionId, "rollouts-state")
                    if (list.isEmpty()) {
                        MetadataWriter.clearFile(file, "Rollout state is empty for session: " + sessionId)
                    } else {
                        var stream: BufferedWriter? = null
                        try {
                            // Serialization happens before the file is opened; any exception from
                            // serializing or writing is logged, and the file is then passed to
                            // MetadataWriter.deleteFile.
                            val json = MetadataWriter.serializeRollouts(list)
                            stream = BufferedWriter(OutputStreamWriter(FileOutputStream(file), MetadataWriter.CHARSET))
                            stream.write(json)
                            stream.flush()
                        } catch (e: Exception) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            MetadataWriter.deleteFile(file)
                        } finally {
                            Closeables.closeQuietly(stream, "Failed to close rollouts state file.")
                        }
                    }
                }
            }
            else -> run {
                val result = ErrorReply(7)
                val client = payloadA as WebViewClients.Client
                val api = client.api
                val wv = payloadB as WebView
                val req = payloadC as WebResourceRequest
                val error = payloadD as WebResourceError
                val registrar: PigeonRegistrar = api.registrar as WebViewRegistrar
                // The channel name selects the handler on the Flutter side. Arguments go as a list
                // in the order client, view, request, error, encoded with the registrar's codec,
                // and the reply goes to a ReplyAdapter wrapping result.
                val channel: MessageChannel<Any?> = MessageChannel(registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", registrar.codec(), null)
                channel.send(listOf(client, wv, req, error), ReplyAdapter(result, 1))
            }
        }
    }
}

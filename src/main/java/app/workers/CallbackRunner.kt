/*
 * Runs one of four callbacks picked by kind on four untyped payloads, each branch casting them as
 * it needs. Kinds 0 and 1 both report a completed load. Kind 2 sends a compat web resource error
 * to the Flutter side. The last reports a started load through a source list's listener, using the
 * window index and period id packed in a Pair.
 */
package app.workers

import android.util.Pair
import android.webkit.WebResourceRequest
import android.webkit.WebView

import app.messaging.MessageChannel
import compat.CompatResourceError
import playlist.SourceList
import source.LoadData
import source.LoadInfo
import source.Source
import source.SourceEventListener
import webview.CompatErrorReply
import webview.PigeonRegistrar
import webview.WebViewClients
import webview.WebViewRegistrar

class CallbackRunner(val payloadA: Any, val payloadB: Any, val payloadC: Any, val payloadD: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dispatcher = payloadA as SourceEventListener.Dispatcher
                val callback = payloadB as SourceEventListener
                callback.onLoadCompleted(dispatcher.windowIndex, dispatcher.periodId, payloadC as LoadInfo, payloadD as LoadData)
            }
            // Makes the same call as kind 0, so either code reports a completed load.
            1 -> run {
                val dispatcher = payloadA as SourceEventListener.Dispatcher
                val callback = payloadB as SourceEventListener
                callback.onLoadCompleted(dispatcher.windowIndex, dispatcher.periodId, payloadC as LoadInfo, payloadD as LoadData)
            }
            2 -> run {
                val result = CompatErrorReply(7)
                val client = payloadA as WebViewClients.CompatClient
                val api = client.api
                val wv = payloadB as WebView
                val req = payloadC as WebResourceRequest
                val error = payloadD as CompatResourceError
                val registrar: PigeonRegistrar = api.registrar as WebViewRegistrar
                // Unlike BackgroundRunner's error branch, this uses the Compat channel name and a
                // CompatResourceError, and its reply goes to a different handler object.
                val channel: MessageChannel<Any?> = MessageChannel(registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat", registrar.codec(), null)
                channel.send(listOf(client, wv, req, error), com.google.android.gms.internal.mlkit_vision_text_common.a_2(result, 12))
            }
            else -> run {
                val forwarder = payloadA as SourceList.ForwardingListener
                val listener = forwarder.sourceList.eventListener
                // payloadB must hold an Int window index and a Source.PeriodId, in that order, or
                // the casts fail.
                val pair = payloadB as Pair<*, *>
                listener.onLoadStarted(pair.first as Int, pair.second as Source.PeriodId, payloadC as LoadInfo, payloadD as LoadData)
            }
        }
    }
}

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

/**
 * The four payloads are untyped and cast per kind. Passing them in a different order or of another
 * type throws ClassCastException.
 */
class CallbackRunner(val payloadA: Any, val payloadB: Any, val payloadC: Any, val payloadD: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val res = payloadA as SourceEventListener.Dispatcher
                val callback = payloadB as SourceEventListener
                callback.onLoadCompleted(res.windowIndex, res.periodId, payloadC as LoadInfo, payloadD as LoadData)
            }
            1 -> run {
                val res = payloadA as SourceEventListener.Dispatcher
                val callback = payloadB as SourceEventListener
                callback.onLoadCompleted(res.windowIndex, res.periodId, payloadC as LoadInfo, payloadD as LoadData)
            }
            2 -> run {
                val result = CompatErrorReply(7)
                val host = payloadA as WebViewClients.CompatClient
                val response = host.api
                val wv = payloadB as WebView
                val req = payloadC as WebResourceRequest
                val rcv = payloadD as CompatResourceError
                val cb: PigeonRegistrar = response.registrar as WebViewRegistrar
                // The channel name must match the one the Dart side listens on exactly, or the
                // message is never received.
                val method: MessageChannel<Any?> = MessageChannel(cb.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat", cb.codec(), null)
                // The arguments are positional: client, web view, request, then error.
                method.send(listOf(host, wv, req, rcv), com.google.android.gms.internal.mlkit_vision_text_common.a_2(result, 12))
            }
            else -> run {
                val svc = payloadA as SourceList.ForwardingListener
                val handler = svc.`this$0`.eventListener
                // Window index and period id arrive as one Pair, whose first value must be an Int.
                val pair = payloadB as Pair<*, *>
                handler.onLoadStarted(pair.first as Int, pair.second as Source.PeriodId, payloadC as LoadInfo, payloadD as LoadData)
            }
        }
    }
}

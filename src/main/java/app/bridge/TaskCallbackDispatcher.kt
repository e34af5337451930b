/*
 * Routes callbacks from Play services tasks, a method channel, lifecycle observers, a token
 * stream, an HTTP transport, display timing and billing through one class: the constructor's kind
 * picks the branch, and target is cast to whatever type that branch needs. Neither value changes
 * after construction, so each instance keeps one pairing, and a kind paired with a target of the
 * wrong type fails with ClassCastException at that branch's first cast. Task branches turn success
 * into a single-element reply list or a success call, and turn failure into a parsed plugin error.
 * Some branches write to shared static maps rather than to the instance.
 */
package app.bridge

import analytics.AnalyticsCollector
import analytics.AnalyticsObserver
import authbridge.AuthMessages
import authbridge.CompletionAck
import authbridge.CompletionReply
import authbridge.CompletionResult
import authbridge.CredentialAck
import authbridge.CredentialReply
import authbridge.CredentialResultReply
import authbridge.ExceptionParser
import authbridge.MultiFactorStore
import authbridge.ProviderCredentialReply
import authbridge.ResultConverter
import authbridge.StringListReply
import authbridge.SuccessAck
import authbridge.SuccessReply
import authbridge.SuccessResult
import authbridge.TotpHandler
import authbridge.TotpSecretHandler
import authsdk.MethodQueryResult
import authsdk.OneTimePasswordAssertion
import authsdk.OneTimeSecret
import authsdk.SignInOutcome
import billing.BillingConverters
import billing.BillingMessages
import billing.PurchasesCallback
import callbacks.SuccessHandler
import cct.HttpBackend
import cctmodel.LogResponse
import channels.ChannelReply
import app.messaging.MessageChannel
import cloudmessages.ProxiedMessage
import app.util.IdConstants
import encoders.EncodingError
import events.TokenStream
import holders.ValueHolder
import jsonencoding.JsonEncoderConfig
import jsonencoding.JsonObjectWriter
import listeners.Flags
import listeners.ListenerRegistry
import logging.Logging
import messaging.MessageConverter
import messaging.MessagingPlugin
import persistence.EventRepository
import app.media.PlayerListener
import player.PlayerState
import scheduling.SchedulingInitializer
import sessions.SessionEvent
import sessions.SessionEvents
import sync.SyncGuard
import text.CharsetConstants
import transport.ValueTransformer
import video.FrameReleaseTimer

import android.content.Intent
import android.util.Log
import android.util.SparseArray

import androidx.credentials.playservices.HiddenActivity
import androidx.lifecycle.Observer

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Shared implementation of many callback interfaces; [kind] selects which behaviour
 * a callback runs and [target] is the object it works on.
 */
class TaskCallbackDispatcher(
    val target: Any,
    val kind: Int
) :
    OnSuccessListener<Any?>,
    OnCompleteListener<Any?>,
    ValueTransformer,
    MessageChannel.Handler,
    Observer<Any?>,
    OnFailureListener,
    SyncGuard.CriticalBlock,
    ListenerRegistry.Notification,
    TokenStream.TokenListener,
    ListenerRegistry.IterationDone {

    /**
     * The state argument is not stored. Kind 26 matches no explicit case in any when below, so
     * every method that switches on kind takes its else branch for instances built this way.
     */
    constructor(collector: AnalyticsCollector, state: PlayerState) : this(collector, 26)

    /**
     * Kind 21 returns whatever the repository loads. Any other kind schedules transport contexts
     * and returns null, so callers get a value only in the repository case.
     */
    override fun run(): Any? {
        when (kind) {
            21 -> return (target as EventRepository).load()
            else -> {
                // Schedule every active context once.
                val initializer = target as SchedulingInitializer
                // The store is queried once, and each context it returns is handed to the
                // scheduler in turn. An empty store schedules nothing.
                for (transportContext in initializer.store.getAllTransportContexts()) {
                    initializer.scheduler.schedule(transportContext, 1)
                }
                return null
            }
        }
    }

    override fun apply(param: Any): Any {
        val sessionEvent = param as SessionEvent
        target as ValueHolder
        // The encoder produces a JSON string, and the caller receives its UTF-8 bytes, not the
        // string.
        val json = SessionEvents.SESSION_EVENT_ENCODER.encode(sessionEvent)

        Log.d("EventGDTLogger", "Session Event Type: SESSION_START")

        return json.toByteArray(CharsetConstants.UTF8)
    }

    /**
     * The token is forwarded unchanged to the stream held in target. Each new token is emitted as
     * it arrives.
     */
    override fun onNewToken(token: String) {
        (target as TokenStream).emit(token)
    }

    override fun onDataChanged(listener: PlayerListener, events: Flags) {
        val observer = listener as AnalyticsObserver
        val collector = target as AnalyticsCollector

        val flags = events.bits

        // The capacity is the number of set flags, so appending one entry per flag needs no
        // growth.
        val eventInfos = SparseArray<AnalyticsObserver.EventInfo>(flags.size())

        for (i in 0 until flags.size()) {
            // get(i) is called with a position from 0 to size-1, and the value it returns is used
            // as the key for the lookup below.
            val key = events.get(i)

            // The !! throws NullPointerException when the collector has no event info registered
            // for a flag key, which stops the loop before the observer is notified.
            val info = collector.eventInfos.get(key)!!

            eventInfos.append(key, info)
        }

        observer.onEvents()
    }

    override fun onMethodCall(param: Any?, result: ChannelReply) {
        when (kind) {
            // Kind 16 builds a one-time-password assertion and stores it under a fresh random key.
            // Every other kind resolves a stored secret and opens a URL.
            16 -> {
                val arguments = param as ArrayList<*>
                val enrollmentId = arguments[0] as String
                val oneTimePassword = arguments[1] as String
                // Both branches reply with a one-element list, so a later add(0, ...) makes the
                // value the only entry.
                val pigeonResult = java.util.ArrayList<Any?>(1)
                target as TotpHandler
                // Both arguments are checked before anything is created or stored, so an empty
                // password or enrollment id throws and leaves the shared map unchanged.
                Preconditions.checkNotEmpty(oneTimePassword)
                Preconditions.checkNotEmpty(enrollmentId)
                val assertion = OneTimePasswordAssertion(oneTimePassword, null, enrollmentId)
                // A random UUID gives each assertion its own key. Because the same string is both
                // the map key and the reply value, the caller receives the key under which its
                // assertion was stored.
                val registrationToken = java.util.UUID.randomUUID().toString()
                MultiFactorStore.assertions[registrationToken] = assertion
                pigeonResult.add(0, registrationToken)
                result.send(pigeonResult)
            }
            else -> {
                val arguments = param as ArrayList<*>
                val secretId = arguments[0] as String
                val url = arguments[1] as String
                val pigeonResult = java.util.ArrayList<Any?>(1)
                target as TotpSecretHandler

                // The cast throws if no secret is stored under secretId, so the URL is never
                // opened and no reply is sent.
                val secret = TotpHandler.secrets[secretId] as OneTimeSecret
                secret.openUrl(url)
                // A single null entry is the success reply, because opening the URL produces no
                // value to return.
                pigeonResult.add(0, null)
                result.send(pigeonResult)
            }
        }
    }

    /**
     * The incoming value is converted to a map and pushed to the Dart side as Messaging#onMessage.
     * Passing null as the last argument means no result from that call is awaited.
     */
    override fun onChanged(value: Any?) {
        value as IncomingMessage
        (target as MessagingPlugin).channel.invokeMethod("Messaging#onMessage", MessageConverter.toMap(value), null)
    }

    /**
     * Posts request.body as gzipped JSON and maps the outcome to a Response. Connection and
     * encoding failures become synthetic 500 or 400 responses. A redirect carries the new URL, and
     * a 200 carries the server's requested wait time.
     */
    @Throws(IOException::class)
    fun sendRequest(request: HttpBackend.Request): HttpBackend.Response {
        val transportBackend = target as HttpBackend

        val tag = Logging.tag("CctTransportBackend")
        if (android.util.Log.isLoggable(tag, android.util.Log.INFO)) {
            android.util.Log.i(tag, java.lang.String.format("Making request to: %s", request.url))
        }

        val connection = request.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 000 ms, while the read timeout comes from the
        // backend, so only the latter can be tuned per instance.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(transportBackend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed automatically. A 301, 302 or 307 is instead returned with its
        // Location so the caller decides whether to resend.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")

        // The API key header is sent only when the request carries a key. A null key sends the
        // request without it.
        val apiKey = request.apiKey
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // Only writing the body is guarded. ConnectException and UnknownHostException are
        // IOException subclasses, so their clauses must come before the IOException clause, or an
        // unreachable host would be reported as 400 instead of 500.
        try {
            connection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gzip ->

                    val writer = java.io.BufferedWriter(java.io.OutputStreamWriter(gzip))

                    // The encoder settings come from the backend's holder, so every request from
                    // that backend shares the same object and value encoders and the same null
                    // handling.
                    val config = transportBackend.encoderHolder.value as JsonEncoderConfig
                    val encoder = JsonObjectWriter(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )

                    encoder.write(request.body)
                    encoder.finish()
                    // The buffered writer must be flushed while the gzip stream is still open.
                    // Otherwise characters left in its buffer would miss the compressed body when
                    // use closes the gzip stream and writes its trailer.
                    encoder.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            Logging.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return HttpBackend.Response(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return HttpBackend.Response(500, null, 0L)
        } catch (e: EncodingError) {
            Logging.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return HttpBackend.Response(400, null, 0L)
        } catch (e: IOException) {
            Logging.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return HttpBackend.Response(400, null, 0L)
        }

        // Reading the response code sits outside the try, so an IOException here propagates to the
        // caller instead of becoming a synthetic status.
        val responseCode = connection.getResponseCode()
        val statusTag = Logging.tag("CctTransportBackend")
        if (android.util.Log.isLoggable(statusTag, android.util.Log.INFO)) {
            android.util.Log.i(statusTag, java.lang.String.format("Status Code: %d", responseCode))
        }

        val contentType = connection.getHeaderField("Content-Type")
        Logging.debug(contentType, "CctTransportBackend", "Content-Type: %s")

        val contentEncoding = connection.getHeaderField("Content-Encoding")
        Logging.debug(contentEncoding, "CctTransportBackend", "Content-Encoding: %s")

        // For example, a 307 with a Location header yields Response(307, that URL, 0). A missing
        // Location header makes URL(null) throw instead of returning.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val newUrl = connection.getHeaderField("Location")
            return HttpBackend.Response(responseCode, URL(newUrl), 0L)
        }

        // Any other non-200 code, such as 404 or 503, is returned with no URL and a wait of 0, and
        // the body is not read.
        if (responseCode != 200) {
            return HttpBackend.Response(responseCode, null, 0L)
        }

        // The body is decompressed only when the response declares gzip encoding. The nested use
        // blocks close both the decoding and the raw stream.
        return connection.getInputStream().use { inputStream ->
            var stream = inputStream
            if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                stream = GZIPInputStream(inputStream)
            }

            stream.use { innerStream ->
                val reader = java.io.BufferedReader(java.io.InputStreamReader(innerStream))
                val logResponse = LogResponse.fromJson(reader)
                // The only value taken from the parsed body is nextRequestWaitMillis, which the
                // caller receives as the response's wait time.
                HttpBackend.Response(responseCode, null, logResponse.nextRequestWaitMillis)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun writeToParcel(out: PlayerListener) {
        // Kind 23 passes the payload of the PlayerState in target. Any other kind treats target
        // itself as the list to report.
        when (kind) {
            23 -> out.onPayloadChanged((target as PlayerState).payload)
            else -> out.onListChanged(target as List<Nothing>)
        }
    }

    fun updateFrameRate(display: android.view.Display?) {
        val timer = target as FrameReleaseTimer

        if (display != null) {
            // The refresh rate is in frames per second, so one frame lasts 1e9 divided by that
            // rate in nanoseconds.
            val refreshRate = display.refreshRate.toDouble()
            val unadjustedFrameDurationNs = (1_000_000_000 / refreshRate).toLong()
            timer.vsyncDurationNs = unadjustedFrameDurationNs
            // Multiplying before dividing keeps integer precision. At 60 Hz, duration is 16 666
            // 666 ns and offset is 16 666 666 × 80 / 100 = 13 333 332 ns.
            timer.vsyncOffsetNs = unadjustedFrameDurationNs * 80L / 100L

        } else {
            android.util.Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // Without a display, both fields get the same constant, so timing code reading either
            // one sees a consistent state.
            timer.vsyncDurationNs = -9223372036854775807L
            timer.vsyncOffsetNs = -9223372036854775807L
        }
    }

    fun onPurchasesUpdated(billingResult: com.android.billingclient.api.a_2, purchases: List<*>?) {
        val resultMessage = BillingConverters.toResultMessage(billingResult)

        // Both messages are converted before the null check, so a null purchase list still costs
        // the result conversion before the exception.
        val purchaseMessages = BillingConverters.toPurchaseMessages(purchases)

        val update = BillingMessages.PurchasesUpdate()
        update.result = resultMessage

        // A null purchase list throws before anything is sent, so the callback never receives a
        // reply on that path.
        if (purchaseMessages == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        update.purchases = purchaseMessages

        val callback = target as PurchasesCallback
        val wrapped = callback.wrapped

        // The update is inserted at position 0 of the callback's own list, and that same list is
        // what gets sent.
        wrapped.add(0, update)

        callback.reply.send(wrapped)
    }

    override fun onComplete(task: Task<Any?>) {
        // Kinds 5, 7, 8, 9 and 10 report failure by sending an error list through reply. Kinds 6
        // and 11 to 14 and the else branch report failure through the callback's error method.
        when (kind) {
            1 -> {
                IntentReleaser.release(target as Intent)
            }
            2 -> {
                (target as java.util.concurrent.ScheduledFuture<*>).cancel(false)
            }

            // On success the reply is the callback's list with null at position 0. On failure the
            // parsed exception is wrapped into a separate error list and sent in its place.
            5 -> {
                val callback = target as CompletionReply
                if (task.isSuccessful) {
                    callback.wrapped.add(0, null)
                    callback.reply.send(callback.wrapped)
                } else {
                    val exception = task.exception
                    val wrapped = ExceptionParser.parse(exception)
                    val errorList = AuthMessages.wrapError(wrapped)
                    callback.reply.send(errorList)
                }
            }

            6 -> {
                val cb = target as SuccessReply
                if (task.isSuccessful) {
                    cb.success()
                } else {
                    cb.error(ExceptionParser.parse(task.exception))
                }
            }

            7 -> {
                val cb = target as CredentialReply
                if (task.isSuccessful) {
                    // The task result must be a SignInOutcome, and it is converted before being
                    // placed at position 0 of the reply list.
                    val authResult = task.result as SignInOutcome
                    val wrappedResult = ResultConverter.convertAuthResult(authResult)
                    cb.wrapped.add(0, wrappedResult)
                    cb.reply.send(cb.wrapped)
                } else {
                    val exception = task.exception
                    val wrapped = ExceptionParser.parse(exception)
                    val errorList = AuthMessages.wrapError(wrapped)
                    cb.reply.send(errorList)
                }
            }

            8 -> {
                val cb = target as CompletionAck
                if (task.isSuccessful) {
                    cb.wrapped.add(0, null)
                    cb.reply.send(cb.wrapped)
                } else {
                    val exception = task.exception
                    val wrapped = ExceptionParser.parse(exception)
                    val errorList = AuthMessages.wrapError(wrapped)
                    cb.reply.send(errorList)
                }
            }
            9 -> {
                val cb = target as StringListReply
                if (task.isSuccessful) {
                    val signInMethodQueryResult = task.result as MethodQueryResult
                    // The reply carries the list of sign-in methods returned by the query, not the
                    // query result object itself.
                    cb.wrapped.add(0, signInMethodQueryResult.methods())
                    cb.reply.send(cb.wrapped)
                } else {
                    val exception = task.exception
                    val wrapped = ExceptionParser.parse(exception)
                    val errorList = AuthMessages.wrapError(wrapped)
                    cb.reply.send(errorList)
                }
            }
            10 -> {
                val cb = target as CredentialAck
                if (task.isSuccessful) {
                    val authResult = task.result as SignInOutcome
                    val wrappedResult = ResultConverter.convertAuthResult(authResult)
                    cb.wrapped.add(0, wrappedResult)
                    cb.reply.send(cb.wrapped)
                } else {
                    val exception = task.exception
                    val wrapped = ExceptionParser.parse(exception)
                    val errorList = AuthMessages.wrapError(wrapped)
                    cb.reply.send(errorList)
                }
            }
            11 -> {
                val cb = target as SuccessAck
                if (task.isSuccessful) {
                    cb.success()
                } else {
                    cb.error(ExceptionParser.parse(task.exception))
                }
            }

            12 -> {
                val cb = target as SuccessResult
                if (task.isSuccessful) {
                    cb.success()
                } else {
                    cb.error(ExceptionParser.parse(task.exception))
                }
            }
            13 -> {
                val cb = target as ProviderCredentialReply
                if (task.isSuccessful) {
                    val authResult = task.result as SignInOutcome
                    val wrappedResult = ResultConverter.convertAuthResult(authResult)
                    cb.wrapped.add(0, wrappedResult)
                    cb.reply.send(cb.wrapped)
                } else {
                    val exception = task.exception
                    // Both !! operators throw NullPointerException if a failed task has no
                    // exception or the exception has no message. In that case no error reaches the
                    // callback.
                    val msg = exception!!.message!!
                    // A failure whose message contains this text is reported as NO_SUCH_PROVIDER.
                    // Every other failure goes through the shared exception parser.
                    if (msg.contains("User was not linked to an account with the given provider.")) {
                        cb.error(
                            AuthMessages.PluginError(
                                "NO_SUCH_PROVIDER",
                                "User was not linked to an account with the given provider.",
                                null
                            )
                        )
                    } else {
                        cb.error(ExceptionParser.parse(exception))
                    }
                }
            }

            14 -> {
                val cb = target as CredentialResultReply
                if (task.isSuccessful) {
                    val authResult = task.result as SignInOutcome
                    val wrappedResult = ResultConverter.convertAuthResult(authResult)
                    cb.wrapped.add(0, wrappedResult)
                    cb.reply.send(cb.wrapped)
                } else {
                    cb.error(ExceptionParser.parse(task.exception))
                }
            }
            else -> {
                // Kinds 3 and 4 have no case here, so, like any other unlisted kind, they reach
                // this branch and need a CompletionResult target.
                val cb = target as CompletionResult
                if (task.isSuccessful) {
                    cb.wrapped.add(0, null)
                    cb.reply.send(cb.wrapped)
                } else {
                    cb.error(ExceptionParser.parse(task.exception))
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        val hiddenActivity = target as HiddenActivity

        // The exception message is interpolated as-is, so a failure without a message produces the
        // literal text null.
        val message = "During get sign-in intent, failure response from one tap: ${e.message}"
        // Only an ApiException whose status code is in IdConstants.retryableStatusCodes maps to
        // GET_INTERRUPTED. Every other failure, including non-API exceptions, maps to
        // GET_NO_CREDENTIALS.
        val errorCode = if (e is ApiException && e.statusCode in IdConstants.retryableStatusCodes) {
            "GET_INTERRUPTED"
        } else {
            "GET_NO_CREDENTIALS"
        }
        hiddenActivity.a(hiddenActivity.a!!, errorCode, message)
    }

    /**
     * Kind 0 ignores a null result and acts only on a non-null message. Every other kind forwards
     * the result, including null, to the SuccessHandler in target.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> {
                // Firebase Messaging service
                result as ProxiedMessage?
                val messaging = target as FirebaseMessaging
                if (result != null) {
                    // The payload is recorded before the messaging instance is called, so the
                    // record exists by the time that call runs.
                    MessageTracker.record(result.payload)
                    messaging.h()
                }
            }
            else -> {
                (target as SuccessHandler).invoke(result)
            }
        }
    }

}

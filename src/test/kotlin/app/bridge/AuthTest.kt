/*
 * Checks how TaskCallbackDispatcher turns task outcomes into channel replies across numbered
 * kinds. Successful auth results become one-item lists, and failures become three-item lists of
 * code, message and null. The tests also send TOTP messages over a live channel, check the failure
 * type a credential activity reports, and check the purchases update path. Tasks are created
 * already completed, so every listener runs before the assertions.
 */
package app.bridge

import android.os.Bundle
import android.os.ResultReceiver
import androidx.credentials.playservices.HiddenActivity
import app.messaging.MessageChannel
import app.messaging.StandardCodec
import authbridge.CompletionReply
import authbridge.MultiFactorStore
import authbridge.TotpHandler
import authbridge.TotpSecretHandler
import authsdk.MethodQueryResult
import authsdk.OneTimeSecret
import authsdk.SignInException
import authsdk.SignInOutcome
import billing.BillingMessages
import billing.PurchasesCallback
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.a_2
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import io.flutter.embedding.engine.dart.DartMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Auth replies, TOTP, credential failure, purchases update. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs a new dispatcher of the given kind for each task. Every dispatcher appends to the same
     * list, so the result holds one reply per task in task order.
     */
    private fun replies(kind: Int, vararg tasks: com.google.android.gms.tasks.Task<Any?>): List<Any?> {
        val sent = ArrayList<Any?>()
        for (task in tasks) TaskCallbackDispatcher(CompletionReply { sent.add(it) }, kind).onComplete(task)
        return sent
    }

    @Test
    fun taskResultsToReplies() {
        val user = SignInOutcome("u1", "a@b.c", "Ann")
        val fields = mapOf("uid" to "u1", "email" to "a@b.c", "displayName" to "Ann")
        // Kinds missing from these maps get a null result and a null answer, so for them success
        // is expected as a list holding null.
        val results = mapOf(7 to user, 9 to MethodQueryResult(listOf("password")), 10 to user, 13 to user, 14 to user)
        val answers = mapOf(7 to fields, 9 to listOf("password"), 10 to fields, 13 to fields, 14 to fields)
        // For each kind from 5 to 15, a success is wrapped in a one-item list. Kinds 7, 10, 13 and
        // 14 map the user to its field map, and kind 9 maps the query to its method list. A
        // SignInException failure becomes its code, its message and null.
        for (kind in 5..15) {
            val sent = replies(kind, ok(results[kind]), failed(SignInException("wrong-password", "bad")))
            assertEquals("kind $kind", listOf(listOf(answers[kind]), listOf("wrong-password", "bad", null)), sent)
        }
        var handled: Any? = null
        // Kind 3 passes onSuccess's value to a plain function unchanged.
        TaskCallbackDispatcher({ r: Any? -> handled = r }, 3).onSuccess(user)
        assertEquals(user, handled)
    }

    @Test
    fun errorReplies() {
        val notLinked = "User was not linked to an account with the given provider."
        // An exception whose message merely contains the not-linked text, here prefixed by "x ",
        // becomes NO_SUCH_PROVIDER with just that text.
        assertEquals(listOf(listOf("NO_SUCH_PROVIDER", notLinked, null), listOf("wrong-password", "bad", null)),
            replies(13, failed(Exception("x $notLinked")), failed(SignInException("wrong-password", "bad"))))
        // Any other exception becomes "unknown" with its own message. A canceled task becomes
        // "unknown" with a generic message.
        assertEquals(listOf(listOf("unknown", "boom", null), listOf("unknown", "An unknown error occurred.", null)),
            replies(6, failed(IllegalStateException("boom")), Tasks.forCanceled()))
    }

    @Test
    fun totpMessages() {
        val bus = DartMessenger()
        // Each call builds a fresh channel with a kind 16 TotpHandler or a kind 17
        // TotpSecretHandler dispatcher. The reply is read right after send, so the assertions
        // depend on it arriving before send returns.
        fun send(kind: Int, args: List<String>): Any? {
            val channel = MessageChannel(bus, "totp", StandardCodec.INSTANCE, null)
            channel.setHandler(TaskCallbackDispatcher(if (kind == 16) TotpHandler() else TotpSecretHandler(), kind))
            var reply: Any? = null
            channel.send(args) { reply = it }
            return reply
        }
        // Kind 16 replies with a one-item list holding a token. That token keys the stored
        // assertion carrying the code and the enrollment id.
        val token = (send(16, listOf("enrollment1", "123456")) as List<*>)[0]
        val assertion = MultiFactorStore.assertions[token as String]!!
        assertEquals(listOf("123456", "enrollment1"), listOf(assertion.code, assertion.enrollmentId))
        // An empty code makes send itself throw IllegalArgumentException.
        assertTrue(runCatching { send(16, listOf("enrollment1", "")) }.exceptionOrNull() is IllegalArgumentException)
        TotpHandler.secrets["secret1"] = OneTimeSecret(app)
        // With a registered secret, kind 17 replies with a list holding null and starts an
        // activity whose data is the given URI.
        assertEquals(listOf(null), send(17, listOf("secret1", "otpauth://totp/a")))
        assertEquals("otpauth://totp/a", shadowOf(app).nextStartedActivity.dataString)
        // An unregistered secret id makes send fail.
        assertTrue(runCatching { send(17, listOf("none", "otpauth://totp/b")) }.isFailure)
    }

    @Test
    fun credentialFailure() {
        // The expected reports map status codes 7 and 20 to GET_INTERRUPTED, and status 8 or a
        // non-ApiException to GET_NO_CREDENTIALS.
        val failures = listOf(ApiException(Status(7)), ApiException(Status(20)), ApiException(Status(8)), Exception("gone"))
        val reports = failures.map { e ->
            val activity = Robolectric.buildActivity(HiddenActivity::class.java).get()
            var report: Bundle? = null
            // The receiver set on a keeps the bundle the activity reports.
            activity.a = object : ResultReceiver(null) {
                override fun onReceiveResult(code: Int, data: Bundle) { report = data }
            }
            // The executor runs the listener inline, so the activity has already finished and
            // reported by the next line.
            failed(e).addOnFailureListener({ it.run() }, TaskCallbackDispatcher(activity, 0))
            assertTrue(activity.isFinishing)
            report!!.getString("type")
        }
        assertEquals(listOf("GET_INTERRUPTED", "GET_INTERRUPTED", "GET_NO_CREDENTIALS", "GET_NO_CREDENTIALS"), reports)
    }

    @Test
    fun purchasesUpdate() {
        val sent = ArrayList<Any?>()
        val listener = TaskCallbackDispatcher(PurchasesCallback { sent.add(it) }, 0)
        // A successful update sends exactly one message. Its first element holds the result as a
        // map and each purchase as a map, in input order.
        listener.onPurchasesUpdated(a_2(0, "ok"), listOf(Purchase("o1", listOf("p1"), "t1"), Purchase("o2", listOf("p2"), "t2")))
        val update = (sent.single() as List<*>)[0] as BillingMessages.PurchasesUpdate
        assertEquals(mapOf("responseCode" to 0, "debugMessage" to "ok"), update.result)
        assertEquals(mapOf("orderId" to "o2", "products" to listOf("p2"), "purchaseToken" to "t2"), update.purchases!![1])
        assertEquals(2, update.purchases!!.size)
        // A non-zero result code with null purchases throws IllegalStateException and sends
        // nothing more.
        assertTrue(runCatching { listener.onPurchasesUpdated(a_2(1, "cancelled"), null) }.exceptionOrNull() is IllegalStateException)
        assertEquals(1, sent.size)
    }
}

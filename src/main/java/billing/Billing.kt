/*
 * Converts billing results and purchases into maps for channel messages, and holds a purchases
 * update and its reply. toPurchaseMessages returns null for a null list and gives each purchase
 * its order id, products and token.
 */
package billing

import channels.ChannelReply
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.a_2

object BillingConverters {
    fun toResultMessage(result: a_2): Map<String, Any?> =
        mapOf("responseCode" to result.responseCode, "debugMessage" to result.debugMessage)

    fun toPurchaseMessages(purchases: List<*>?): List<Map<String, Any?>>? = purchases?.map {
        // Each element must be a Purchase; any other type throws ClassCastException here.
        it as Purchase
        mapOf("orderId" to it.orderId, "products" to it.products, "purchaseToken" to it.purchaseToken)
    }
}

object BillingMessages {
    class PurchasesUpdate {
        var result: Map<String, Any?>? = null
        var purchases: List<Map<String, Any?>>? = null
    }
}

class PurchasesCallback(val reply: ChannelReply) {
    val wrapped = ArrayList<Any?>()
}

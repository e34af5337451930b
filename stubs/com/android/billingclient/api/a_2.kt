// Stand-ins for the billing library's result (a_2) and purchase; nothing here makes a purchase.
package com.android.billingclient.api

class a_2(val responseCode: Int, val debugMessage: String)

class Purchase(val orderId: String, val products: List<String>, val purchaseToken: String)

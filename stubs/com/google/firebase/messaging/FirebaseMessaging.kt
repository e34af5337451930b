// Stand-in for the messaging library's main object: keeps its settings and counts the calls made on it.
package com.google.firebase.messaging

import android.content.Context

class FirebaseMessaging(val c: Context, autoInit: Boolean, private val retain: Boolean) {
    class AutoInit(private val on: Boolean) {
        fun b() = on
    }

    /** The Play services link; keeps each retain flag it is told. */
    class Link {
        val retainSent = ArrayList<Boolean>()
        fun setRetain(retain: Boolean) = retainSent.add(retain)
    }

    val d = Link()
    val f = AutoInit(autoInit)
    var handled = 0
    var syncs = 0

    fun h() = handled++
    fun l() = retain
    fun m() = syncs++
}

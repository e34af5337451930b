// Stand-in for Play services' argument checks.
package com.google.android.gms.common.internal

object q_2 {
    fun h(value: String?): String {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        return value
    }
}

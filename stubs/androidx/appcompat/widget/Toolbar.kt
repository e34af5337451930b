// Stand-in for appcompat's Toolbar: only its expanded action view holder.
package androidx.appcompat.widget

class Toolbar {
    @JvmField var j0: Expanded? = null

    class Expanded(@JvmField var b: Item?)

    class Item {
        var expanded = true
        fun collapseActionView(): Boolean { val was = expanded; expanded = false; return was }
    }
}

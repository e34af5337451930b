// Stand-in for androidx.lifecycle's process lifecycle owner: counts, sent flags and its registry.
package androidx.lifecycle

class w_2 {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = false
    @JvmField var d = false
    @JvmField val f = Registry()

    class Registry {
        var state = Lifecycle.State.INITIALIZED
        fun f(event: Lifecycle.Event) { state = event.targetState }
    }
}

// Stand-in for emoji2's font request config and its metadata loader (b_2).
package androidx.emoji2.text

import android.content.Context
import android.provider.FontsContract

class f_2 {
    /** Loads the font that [provider] answers for; [h] waits for the result. */
    class b_2(@JvmField val a: Context, private val provider: (Context) -> FontsContract.FontInfo) {
        @JvmField val d = Any()
        @JvmField var h: h_2? = null

        fun d() = provider(a)
        fun b() = synchronized(d) { h = null }
    }
}

interface h_2 {
    fun b(repo: g_2)
    fun a(error: Throwable)
}

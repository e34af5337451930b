// Stand-in for emoji2's metadata repo: the typeface with its emoji metadata.
package androidx.emoji2.text

import android.graphics.Typeface
import java.nio.ByteBuffer

class g_2(val typeface: Typeface, val metadata: ByteBuffer)

/*
 * Builds typefaces from font-provider results through one shared instance.
 */
package fonts

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract

class TypefaceFactory {
    /** Builds a typeface in [style] from the first font's file, or null when it can't be opened. */
    fun create(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? {
        // Only the first font is used, and an empty array gives null.
        val font = fonts.firstOrNull() ?: return null
        val typeface = FontFiles.open(context, font.uri)?.use {
            Typeface.Builder(it.fd).setTtcIndex(font.ttcIndex).setWeight(font.weight).setItalic(font.isItalic).build()
        } ?: return null
        // The style is applied on top of the weight and italic already set from the font info.
        return Typeface.create(typeface, style)
    }

    companion object { val instance = TypefaceFactory() }
}

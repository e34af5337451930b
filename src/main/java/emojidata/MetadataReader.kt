/*
 * Finds the emoji metadata in a font buffer and returns it as a slice. It walks the table
 * directory to the table tagged META, then walks that table's data maps to the one tagged EMJI.
 */
package emojidata

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads the emoji metadata stored in a font's OpenType 'meta' table under the 'Emji' tag. */
object MetadataReader {
    private const val META = 0x6D657461
    private const val EMJI = 0x456D6A69

    fun read(buffer: ByteBuffer): ByteBuffer {
        // Working on a big-endian duplicate leaves the caller's position, limit and byte order
        // unchanged, but the slice still shares the same bytes.
        val b = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        val start = b.position()
        for (i in 0 until (b.getShort(start + 4).toInt() and 0xFFFF)) {
            // Records are 16 bytes each, starting at start + 12, so record 2 begins at start + 44.
            val record = start + 12 + 16 * i
            if (b.getInt(record) != META) continue
            val meta = start + b.getInt(record + 8)
            for (j in 0 until b.getInt(meta + 12)) {
                val map = meta + 16 + 12 * j
                if (b.getInt(map) != EMJI) continue
                b.position(meta + b.getInt(map + 4))
                b.limit(b.position() + b.getInt(map + 8))
                return b.slice()
            }
        }
        throw IOException("Font has no emoji metadata")
    }
}

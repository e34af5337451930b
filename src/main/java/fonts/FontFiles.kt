/*
 * Opens a font file from a content uri and maps it into memory.
 */
package fonts

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object FontFiles {
    /** Opens [uri] as a file stream, or null when it can't be opened. */
    fun open(context: Context, uri: Uri) =
        try { context.contentResolver.openInputStream(uri) as? FileInputStream } catch (e: IOException) { null }

    /**
     * The whole file is mapped read-only. The stream is closed after mapping, but a mapped buffer
     * stays valid after its channel is closed.
     */
    fun map(context: Context, uri: Uri): ByteBuffer? =
        open(context, uri)?.use { it.channel.map(FileChannel.MapMode.READ_ONLY, 0, it.channel.size()) }
}

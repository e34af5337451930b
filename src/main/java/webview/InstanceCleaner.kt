/*
 * Gives each object sent across the message channel a numeric identifier and keeps only weak
 * references to it. When an object is garbage-collected, its identifier is announced on a fixed
 * channel. The add method hands out identifiers and get resolves them back. The cleanUp method
 * removes dead entries and reports them one message per identifier. The class relies on these
 * calls not running concurrently, because the map is a plain HashMap.
 */
package webview

import app.messaging.MessageBus
import app.messaging.MessageChannel
import app.messaging.StandardCodec
import java.lang.ref.WeakReference

/** Identifies the objects sent to the other side, and tells it which of them were garbage-collected. */
class InstanceCleaner(private val messenger: MessageBus) {
    /**
     * The references are weak, so holding an identifier never keeps its object alive, and get
     * returns null once the object is collected.
     */
    private val refs = HashMap<Long, WeakReference<Any>>()
    private var nextId = 0L

    /** The instance's identifier, a new one when it is not held yet. */
    fun add(instance: Any): Long {
        // The lookup compares by identity across every entry, so adding the same object twice
        // returns its first identifier. An equal but distinct object still gets a new one.
        refs.entries.firstOrNull { it.value.get() === instance }?.let { return it.key }
        refs[nextId] = WeakReference(instance)
        // The post-increment returns the identifier just stored. Identifiers are never reused, so
        // after ids 0 and 1 the next one is 2, even if 0 was cleaned up.
        return nextId++
    }

    fun get(id: Long): Any? = refs[id]?.get()

    fun cleanUp() {
        // The collected keys are copied before removal, so they can still be reported after
        // leaving the map.
        val collected = refs.filterValues { it.get() == null }.keys
        refs.keys.removeAll(collected)
        // Each collected identifier is sent alone as the message, with no reply handler.
        collected.forEach { MessageChannel(messenger, CHANNEL, StandardCodec.INSTANCE, null).send(it, null) }
    }

    companion object {
        const val CHANNEL = "dev.flutter.pigeon.webview_flutter_android.InstanceManager.removeStrongReference"
    }
}

/*
 * Starts the native engine bridge at most once per loader.
 */
package loader

import android.content.Context
import io.flutter.embedding.engine.FlutterJNI

/** Initialises the engine once and keeps the application context. */
class EngineLoader {
    val nativeBridge = FlutterJNI()
    var applicationContext: Context? = null
        private set

    fun start(context: Context, args: Array<String>?) {
        // The context is stored before init runs, so every later start is skipped, even if init
        // threw. Arguments passed to later calls are ignored.
        if (applicationContext != null) return
        applicationContext = context.applicationContext
        nativeBridge.init(args)
    }
}

// Stand-in for the Flutter engine's JNI bridge: each call counts itself.
package io.flutter.embedding.engine

class FlutterJNI {
    var initCalls = 0
    var fontManagerPrefetches = 0

    fun init(args: Array<String>?) {
        // Only counts; initialises no engine.
        initCalls++
    }

    fun prefetchDefaultFontManager() {
        fontManagerPrefetches++
    }
}

// Stand-in for the Flutter engine's renderer: only the type DispatchRunner 18 casts to.
package io.flutter.embedding.engine.renderer

class FlutterRenderer {
    class d_2
}

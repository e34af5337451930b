// Stand-in for an obfuscated Flutter platform-view class: e records the visibility given.
package io.flutter.plugin.platform

class o_2 {
    var visible: Boolean? = null

    fun e(visible: Boolean) {
        this.visible = visible
    }
}

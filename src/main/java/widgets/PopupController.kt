/*
 * Copies items into the shown list and records whether animation was requested.
 */
package widgets

class PopupController {
    var items: List<Any?> = emptyList()
    var shown: List<Any?> = emptyList()
    var animated = false

    /**
     * toList takes a copy, so later changes to items do not change shown until the next refresh.
     */
    fun refresh(animate: Boolean) { shown = items.toList(); animated = animate }
}

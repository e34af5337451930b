/*
 * Holds the listener that a source list's events go to.
 */
package playlist

import source.SourceEventListener

class SourceList(val eventListener: SourceEventListener) {
    /** Hands a child source's events on to the list's listener. */
    class ForwardingListener(val sourceList: SourceList)
}

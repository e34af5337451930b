/*
 * A deferred call that dispatch applies to a given player listener.
 */
package app.events;

import app.media.PlayerListener;

public interface ListenerEvent {
    void dispatch(PlayerListener listener);
}

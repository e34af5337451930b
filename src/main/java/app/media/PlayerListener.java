/*
 * Player callbacks that all default to no-ops, so implementers override only what they need.
 */
package app.media;

import java.util.List;

public interface PlayerListener {
    default void onPlayerError(PlaybackError error) {}

    default void onReleased() {}

    default void onPayloadChanged(Object payload) {}

    default void onListChanged(List<?> list) {}
}

/*
 * Declares analytics hooks on top of the player listener, one argument-free method per seek,
 * release, DRM key and session, decoder, format, audio, volume, loading and metadata event.
 * Implementers must define every one; only the inherited listener methods have defaults.
 */
package app.analytics;

import app.media.PlayerListener;

public interface AnalyticsCallbacks extends PlayerListener {
    final class EventContext {}

    void onSeekStarted();
    void onPlayerReleased();
    void onDrmKeysLoaded();
    void onDrmKeysRemoved();
    void onDrmKeysRestored();
    void onVideoInputFormatChanged();
    void onVideoFormatChanged();
    void onFormatChanged();
    void onVideoDecoderInitialized();
    void onVideoDecoderReady();
    void onDecoderInitialized();
    void onAudioEnabled();
    void onRendererEnabled();
    void onAudioSessionIdChanged();
    void onDrmSessionAcquired();
    void onDrmSessionReleased();
    void onVolumeChanged();
    void onSkipSilenceEnabledChanged();
    void onLoadingChanged();
    void onIsLoadingChanged();
    void onMetadata();
}

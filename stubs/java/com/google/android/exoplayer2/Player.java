// Stand-in for ExoPlayer 2's Player: the playback states and the listener interface the app's
// players implement (MainPlayer.PlayerStateListener, PopupPlayer.PlayerEventListener).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    /** Nothing prepared, stopped, or failed. */
    int STATE_IDLE = 1;
    /** Prepared, waiting for the first bytes of the source. */
    int STATE_BUFFERING = 2;
    /** The source gave bytes. */
    int STATE_READY = 3;
    /** Played to the end (the stand-in player never gets there). */
    int STATE_ENDED = 4;

    /**
     * Every method has an empty default, so an implementation overrides only what it uses. The
     * stand-in player calls onPlayerStateChanged and onPlayerError; the others are never called.
     */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }
}

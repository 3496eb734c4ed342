// Stand-in for ExoPlayer 2's TrackGroupArray: only a type for Player.EventListener.onTracksChanged;
// the stand-in player never reports tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}

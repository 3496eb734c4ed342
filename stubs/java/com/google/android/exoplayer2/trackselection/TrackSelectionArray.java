// Stand-in for ExoPlayer 2's TrackSelectionArray: only a type for
// Player.EventListener.onTracksChanged; the stand-in player never reports tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}

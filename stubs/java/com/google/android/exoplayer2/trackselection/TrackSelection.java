// Stand-in for ExoPlayer 2's TrackSelection: only the Factory type PopupPlayer declares its
// AdaptiveTrackSelection.Factory as.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}

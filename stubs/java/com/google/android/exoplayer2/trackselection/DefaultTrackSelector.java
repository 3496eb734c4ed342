// Stand-in for ExoPlayer 2's DefaultTrackSelector: constructed and handed to
// ExoPlayerFactory.newSimpleInstance; nothing is selected.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}

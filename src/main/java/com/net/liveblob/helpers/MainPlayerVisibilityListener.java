/*
 * Passes each ExoPlayer controller visibility change to MainPlayer.onControllerVisibilityChanged,
 * given as a View visibility constant such as View.VISIBLE or View.GONE.
 */
package com.net.liveblob.helpers;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.net.liveblob.playertype.MainPlayer;

/**
 * For controller visibility tracking
 */

public final class MainPlayerVisibilityListener implements PlayerControlView.VisibilityListener {
    private final MainPlayer player;

    public MainPlayerVisibilityListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        player.onControllerVisibilityChanged(visibility);
    }
}

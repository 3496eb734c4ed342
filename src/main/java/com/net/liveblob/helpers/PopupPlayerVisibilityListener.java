/*
 * Hands each ExoPlayer controller visibility change to PopupPlayer.setControlsVisibility, given as
 * a View visibility constant such as View.VISIBLE or View.GONE.
 */
package com.net.liveblob.helpers;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.net.liveblob.playertype.PopupPlayer;

/**
 * Intercepts visibility events
 */

public final class PopupPlayerVisibilityListener implements PlayerControlView.VisibilityListener {
    private final PopupPlayer player;

    public PopupPlayerVisibilityListener(PopupPlayer player) {
        this.player = player;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        player.setControlsVisibility(visibility);
    }
}

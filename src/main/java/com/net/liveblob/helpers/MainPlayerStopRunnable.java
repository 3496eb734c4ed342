/*
 * Runnable that calls hideFooterAndPlay directly on the captured MainPlayer, whereas
 * MainPlayerStartRunnable calls postHideFooterAndPlay.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerStopRunnable implements Runnable {
    private final MainPlayer player;

    public MainPlayerStopRunnable(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.hideFooterAndPlay();
    }
}

/*
 * Runnable that calls startPopupPlayer on the captured MainPlayer each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerRunnable implements Runnable {
    private final MainPlayer player;

    public MainPlayerRunnable(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.startPopupPlayer();
    }
}

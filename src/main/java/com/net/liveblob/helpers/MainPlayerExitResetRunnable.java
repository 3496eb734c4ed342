/*
 * Runnable that calls resetExitPending on the captured MainPlayer each time it runs; it holds no
 * other state.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerExitResetRunnable implements Runnable {
    private final MainPlayer player;

    public MainPlayerExitResetRunnable(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.resetExitPending();
    }
}

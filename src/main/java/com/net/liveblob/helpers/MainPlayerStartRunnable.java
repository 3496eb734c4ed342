package com.net.liveblob.helpers;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerStartRunnable implements Runnable {
    private final MainPlayer player;

    public MainPlayerStartRunnable(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Calls postHideFooterAndPlay on the captured player each time run executes.
        player.postHideFooterAndPlay();
    }
}

package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

import io.socket.emitter.Emitter;

/**
 * Socket notifications
 */

public final class MainSocketListener implements Emitter.Listener {
    private final Main main;

    public MainSocketListener(Main main) {
        this.main = main;
    }

    /**
     * Socket event arguments go to Main.onShowNotification exactly as received.
     */
    @Override
    public final void call(Object[] args) {
        main.onShowNotification(args);
    }
}

/*
 * Socket listener that forwards each event's arguments unchanged to Main.openSleepScreen, on
 * whichever thread the socket library calls it from.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

import io.socket.emitter.Emitter;

public final class MainEventListener implements Emitter.Listener {
    private final Main main;

    public MainEventListener(Main main) {
        this.main = main;
    }

    @Override
    public final void call(Object[] data) {
        main.openSleepScreen(data);
    }
}

/*
 * Socket listener that hands each event's arguments unchanged to Main.registerDevice, on whichever
 * thread the socket library calls it from.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

import io.socket.emitter.Emitter;

public final class MainDataListener implements Emitter.Listener {
    private final Main main;

    public MainDataListener(Main main) {
        this.main = main;
    }

    @Override
    public final void call(Object[] args) {
        main.registerDevice(args);
    }
}

/*
 * Shared socket listener that only writes an info line tagged "export" on each call and ignores
 * the event's arguments.
 */
package com.net.liveblob.helpers;

import android.util.Log;

import io.socket.emitter.Emitter;

/**
 * Logs socket disconnect events
 */
public final class DisconnectListener implements Emitter.Listener {

    public static final DisconnectListener instance = new DisconnectListener();

    private DisconnectListener() {
    }

    @Override
    public final void call(Object[] args) {
        Log.i("export", "EVENT_DISCONNECT");
    }
}

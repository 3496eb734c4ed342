/*
 * Handler callback that passes each message to MainPlayer.handlePlayRequest and returns its
 * answer, which decides whether the Handler's own handleMessage still runs.
 */
package com.net.liveblob.helpers;

import android.os.Handler;
import android.os.Message;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerMessageHandler implements Handler.Callback {
    private final MainPlayer player;

    public MainPlayerMessageHandler(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return player.handlePlayRequest(message);
    }
}

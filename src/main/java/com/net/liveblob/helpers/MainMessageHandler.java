/*
 * Handler callback that passes each message to Main.ConsentListener.onRetryMessage, whose return
 * value tells the Handler whether the message was fully handled.
 */
package com.net.liveblob.helpers;

import android.os.Handler;
import android.os.Message;

import com.net.liveblob.activity.Main;

public final class MainMessageHandler implements Handler.Callback {

    private final Main.ConsentListener handler;

    public MainMessageHandler(Main.ConsentListener handler) {
        this.handler = handler;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return handler.onRetryMessage(message);
    }
}

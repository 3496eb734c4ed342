/*
 * Handler callback bound to one ConfigRecord. Each message goes with that record to
 * Main.onPlayerMessage, and the boolean it returns tells the Handler whether the message was
 * handled.
 */
package com.net.liveblob.helpers;

import android.os.Handler;
import android.os.Message;

import com.net.liveblob.activity.Main;
import com.media.adapter.ConfigRecord;

public final class MainHandlerCallback implements Handler.Callback {
    private final Main main;
    private final ConfigRecord target;

    public MainHandlerCallback(Main main, ConfigRecord target) {
        this.main = main;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return main.onPlayerMessage(target, message);
    }
}

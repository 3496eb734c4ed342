/*
 * Handler callback bound to one ConfigRecord. Each message is passed with that record to
 * Main.onMediaPlayMessage, and the return value tells the Handler whether the message was handled.
 */
package com.net.liveblob.helpers;

import android.os.Handler;
import android.os.Message;

import com.net.liveblob.activity.Main;
import com.media.adapter.ConfigRecord;

public final class MainTargetHandler implements Handler.Callback {
    private final Main main;
    private final ConfigRecord target;

    public MainTargetHandler(Main main, ConfigRecord target) {
        this.main = main;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return main.onMediaPlayMessage(target, message);
    }
}

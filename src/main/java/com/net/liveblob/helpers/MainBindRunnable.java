/*
 * Captures a Main activity, a Message and a ConfigRecord at construction and, when run executes,
 * passes that message and config unchanged to the activity's showPlayerMenu.
 */
package com.net.liveblob.helpers;

import android.os.Message;

import com.net.liveblob.activity.Main;
import com.media.adapter.ConfigRecord;

public final class MainBindRunnable implements Runnable {
    private final Main activity;
    private final Message message;
    private final ConfigRecord config;

    public MainBindRunnable(Main activity, Message message, ConfigRecord config) {
        this.activity = activity;
        this.message = message;
        this.config = config;
    }

    @Override
    public final void run() {
        activity.showPlayerMenu(message, config);
    }
}

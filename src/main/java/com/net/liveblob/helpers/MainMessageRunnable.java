/*
 * Captures a Main activity, a Message and a ConfigRecord, then on run hands the message and config
 * to the activity's launchPlayer; the fields are final, so every run passes the same pair.
 */
package com.net.liveblob.helpers;

import android.os.Message;

import com.net.liveblob.activity.Main;
import com.media.adapter.ConfigRecord;

public final class MainMessageRunnable implements Runnable {
    private final Main activity;
    private final Message message;
    private final ConfigRecord config;

    public MainMessageRunnable(Main activity, Message message, ConfigRecord config) {
        this.activity = activity;
        this.message = message;
        this.config = config;
    }

    @Override
    public final void run() {
        activity.launchPlayer(message, config);
    }
}

/*
 * Runnable that calls saveMediaList on the captured Main activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainVersionRunnable implements Runnable {
    private final Main activity;

    public MainVersionRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.saveMediaList();
    }
}

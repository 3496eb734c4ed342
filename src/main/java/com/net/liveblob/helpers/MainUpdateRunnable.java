/*
 * Runnable that calls onServerUrlReady on the captured Main activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainUpdateRunnable implements Runnable {
    private final Main activity;

    public MainUpdateRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onServerUrlReady();
    }
}

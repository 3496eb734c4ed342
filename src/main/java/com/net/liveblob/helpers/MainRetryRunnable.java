/*
 * Runnable that calls onRefreshDone on the captured Main activity whenever it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainRetryRunnable implements Runnable {
    private final Main activity;

    public MainRetryRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onRefreshDone();
    }
}

/*
 * Runnable that calls resetBackPress on the captured Main activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainRefreshRunnable implements Runnable {
    private final Main activity;

    public MainRefreshRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.resetBackPress();
    }
}

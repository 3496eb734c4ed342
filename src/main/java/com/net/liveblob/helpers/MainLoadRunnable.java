/*
 * Runnable that calls clearClickBlock on the captured Main activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainLoadRunnable implements Runnable {
    private final Main activity;

    public MainLoadRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.clearClickBlock();
    }
}

/*
 * Runnable that calls releaseClickBlock on the captured Main activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainPermissionRunnable implements Runnable {
    private final Main activity;

    public MainPermissionRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.releaseClickBlock();
    }
}

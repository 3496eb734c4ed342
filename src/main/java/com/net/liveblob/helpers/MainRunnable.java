/*
 * Runnable that calls Main.fetchMediaList when run, so that call can be posted to a handler or a
 * thread.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainRunnable implements Runnable {
    private final Main main;

    public MainRunnable(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        main.fetchMediaList();
    }
}

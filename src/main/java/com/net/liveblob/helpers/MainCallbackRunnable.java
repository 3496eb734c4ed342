package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

/**
 * Holds a Main activity and calls its onFetchError each time run executes, wrapping that call as a
 * Runnable.
 */
public final class MainCallbackRunnable implements Runnable {
    private final Main activity;

    public MainCallbackRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.onFetchError();
    }
}

package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainPairRunnable implements Runnable {
    private final Main activity;
    private final String first;
    private final String second;

    public MainPairRunnable(Main activity, String first, String second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Argument order is kept, with first passed before second. Neither string is checked for
        // null.
        activity.handleUpdateResponse(first, second);
    }
}

package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainPairRunnable implements Runnable {
    private final Main activity;
    private final String response;
    private final String hash;

    public MainPairRunnable(Main activity, String response, String hash) {
        this.activity = activity;
        this.response = response;
        this.hash = hash;
    }

    @Override
    public final void run() {
        // Argument order is kept, with response passed before hash. Neither string is checked for
        // null.
        activity.handleUpdateResponse(response, hash);
    }
}

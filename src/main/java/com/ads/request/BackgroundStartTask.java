/*
 * Holds a snapshot of one media entry and, when run, calls PlayerLauncher.startBackgroundPlayer
 * with it. It mirrors PopupStartTask field for field and differs only in the launcher method it
 * calls. The values are captured once, so later reassignments of the caller's variables never
 * reach the run.
 */
package com.ads.request;

import android.content.Context;

/**
 * Delayed task that runs PlayerLauncher.startBackgroundPlayer with the media captured at
 * construction.
 */
public final class BackgroundStartTask implements Runnable {
    private final Context context;
    private final String mediaNo;
    private final String mediaName;
    private final String mediaUrl;
    private final String mediaType;
    private final String playerControl;
    private final String headers;
    private final String userAgent;

    public BackgroundStartTask(Context context, String mediaNo, String mediaName, String mediaUrl, String mediaType,
                               String playerControl, String headers, String userAgent) {
        this.context = context;
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.playerControl = playerControl;
        this.headers = headers;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes the task; nothing here switches threads.
        PlayerLauncher.startBackgroundPlayer(context, mediaNo, mediaName, mediaUrl, mediaType, playerControl, headers,
                userAgent);
    }
}

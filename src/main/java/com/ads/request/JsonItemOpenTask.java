/*
 * Packages one call to MediaLinkOpener.fetchOpenData so the load runs on whichever thread executes
 * the task. The fields are fixed at construction, and the task holds no result; OpenDataResultTask
 * is the task meant to carry the loaded JSON back to the UI thread.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Worker-thread task of the "jsonitem" open type: runs MediaLinkOpener.fetchOpenData with the
 * arguments captured at construction.
 */
public final class JsonItemOpenTask implements Runnable {
    private final MediaLinkOpener opener;
    private final String url;
    private final String headers;
    private final String userAgent;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final Handler.Callback playerCallback;

    public JsonItemOpenTask(MediaLinkOpener opener, String url, String headers, String userAgent,
                            Activity activity, ProgressDialog progressDialog, Handler.Callback playerCallback) {
        this.opener = opener;
        this.url = url;
        this.headers = headers;
        this.userAgent = userAgent;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        // Same shape as CallbackOpenTask, but with no post URL.
        opener.fetchOpenData(url, headers, userAgent, activity, progressDialog, playerCallback);
    }
}

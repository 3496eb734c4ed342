/*
 * Carries the response text from fetchAndPostSource, with the activity, progress dialog and player
 * callback, to handleOpenResponse on the opener that made the request. It does no thread switching
 * itself, so it must be posted to the UI thread. It matches OpenDataResultTask except for the
 * opener method it calls.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Posted to the UI thread by MediaLinkOpener.fetchAndPostSource: hands the post response to
 * MediaLinkOpener.handleOpenResponse.
 */
public final class PostedSourceResultTask implements Runnable {
    private final MediaLinkOpener opener;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String jsonData;
    private final Handler.Callback playerCallback;

    public PostedSourceResultTask(MediaLinkOpener opener, Activity activity, ProgressDialog progressDialog,
                                  String jsonData, Handler.Callback playerCallback) {
        this.opener = opener;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.jsonData = jsonData;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        opener.handleOpenResponse(activity, progressDialog, jsonData, playerCallback);
    }
}

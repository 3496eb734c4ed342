/*
 * Carries the JSON text loaded by fetchOpenData, with the activity, progress dialog and player
 * callback, to deliverJsonOpenResult on the same opener that did the load. It does no thread
 * switching itself, so it must be posted to the UI thread, for example through runOnUiThread.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Posted to the UI thread by MediaLinkOpener.fetchOpenData: hands the loaded JSON to
 * MediaLinkOpener.deliverJsonOpenResult.
 */
public final class OpenDataResultTask implements Runnable {
    private final MediaLinkOpener opener;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String jsonData;
    private final Handler.Callback playerCallback;

    public OpenDataResultTask(MediaLinkOpener opener, Activity activity, ProgressDialog progressDialog,
                              String jsonData, Handler.Callback playerCallback) {
        this.opener = opener;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.jsonData = jsonData;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        opener.deliverJsonOpenResult(activity, progressDialog, jsonData, playerCallback);
    }
}

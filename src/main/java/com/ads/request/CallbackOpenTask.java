/*
 * Wraps one call to MediaLinkOpener.fetchAndPostSource so the call can be handed to a worker
 * thread. Every argument, including the progress dialog and the player callback, is fixed when the
 * task is built, and the task keeps no result of its own.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Worker-thread task of the "callback" open type: runs MediaLinkOpener.fetchAndPostSource with the
 * arguments captured at construction. staticText is the URL the loaded page is posted to.
 */
public final class CallbackOpenTask implements Runnable {
    private final MediaLinkOpener opener;
    private final String url;
    private final String headers;
    private final String userAgent;
    /**
     * Called postUrl here, it is what the class comment calls staticText, the URL that receives
     * the loaded page.
     */
    private final String postUrl;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final Handler.Callback playerCallback;

    public CallbackOpenTask(MediaLinkOpener opener, String url, String headers, String userAgent, String postUrl,
                            Activity activity, ProgressDialog progressDialog, Handler.Callback playerCallback) {
        this.opener = opener;
        this.url = url;
        this.headers = headers;
        this.userAgent = userAgent;
        this.postUrl = postUrl;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        opener.fetchAndPostSource(url, headers, userAgent, postUrl, activity, progressDialog, playerCallback);
    }
}

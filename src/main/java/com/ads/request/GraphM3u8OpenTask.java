/*
 * Works in two halves. run() first fetches the page with HttpHelper on the calling thread and
 * reduces it with M3u8Parser.parseM3u8Links. It then posts an anonymous Runnable to the activity's
 * UI thread, which passes the result and every captured entry field to
 * MediaLinkOpener.deliverGraphM3u8Result. The fetch must stay off the UI thread, while the
 * activity and progress dialog are only handed on in the posted half. Most fields are never read
 * here and only ride through to the delivery call.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Worker-thread task of the "graphm3u8" open type: loads the page, collects its m3u8 links and
 * hands them to MediaLinkOpener.deliverGraphM3u8Result on the UI thread. A failed load passes
 * "error" on.
 */
public final class GraphM3u8OpenTask implements Runnable {
    private final String url;
    private final String headers;
    private final String userAgent;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String linkIndex;
    private final String mediaName;
    private final String mediaNo;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String patternText;
    private final String staticText;
    private final Handler.Callback playerCallback;

    public GraphM3u8OpenTask(String url, String headers, String userAgent, Activity activity,
                             ProgressDialog progressDialog, String linkIndex, String mediaName, String mediaNo,
                             String mediaType, String playerType, String playerControl, String openType,
                             String patternText, String staticText, Handler.Callback playerCallback) {
        this.url = url;
        this.headers = headers;
        this.userAgent = userAgent;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.linkIndex = linkIndex;
        this.mediaName = mediaName;
        this.mediaNo = mediaNo;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.patternText = patternText;
        this.staticText = staticText;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        // The result is compared with "error" and dereferenced below, so this call is expected to
        // return the text "error" on failure and never null.
        String page = new HttpHelper().sendHttpRequest(url, null, headers, userAgent);
        // The "error" marker is passed on unparsed, so deliverGraphM3u8Result receives either the
        // parser's output or that marker. The variable is final so that the anonymous Runnable can
        // capture it.
        final String linkArray = page.equals("error") ? page : new M3u8Parser().parseM3u8Links(page);
        // runOnUiThread runs the Runnable at once if run() is already on the UI thread, and
        // otherwise queues it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaLinkOpener.deliverGraphM3u8Result(activity, progressDialog, linkArray, linkIndex, mediaName,
                        mediaNo, mediaType, playerType, playerControl, openType, patternText, staticText, headers,
                        userAgent, playerCallback);
            }
        });
    }
}

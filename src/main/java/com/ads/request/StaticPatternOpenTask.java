/*
 * Runs on a worker thread and turns a web page into a media address: it fetches url with the given
 * headers and user agent, searches the body with patternText and linkIndex, and posts the outcome
 * to the UI thread. All fields are set once in the constructor and only read afterwards. The task
 * passes them on so that MediaLinkOpener can finish the open without keeping any state of its own.
 * The activity is used only to reach its UI thread.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Worker-thread task of the "staticpattern" open type: loads the page, takes the patternText match
 * numbered linkIndex and hands it to MediaLinkOpener.deliverStaticPatternResult on the UI thread.
 * A failed load passes "error" on.
 */
public final class StaticPatternOpenTask implements Runnable {
    private final String url;
    private final String headers;
    private final String userAgent;
    private final String patternText;
    private final String linkIndex;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String mediaNo;
    private final String mediaName;
    private final String staticText;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final Handler.Callback playerCallback;

    public StaticPatternOpenTask(String url, String headers, String userAgent, String patternText, String linkIndex,
                                 Activity activity, ProgressDialog progressDialog, String mediaNo, String mediaName,
                                 String staticText, String mediaType, String playerType, String playerControl,
                                 String openType, Handler.Callback playerCallback) {
        this.url = url;
        this.headers = headers;
        this.userAgent = userAgent;
        this.patternText = patternText;
        this.linkIndex = linkIndex;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.staticText = staticText;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        // A blocking network call. The literal "error" is the only failure value this code checks
        // for.
        String page = new HttpHelper().sendHttpRequest(url, null, headers, userAgent);
        // The "error" marker is handed on as it is instead of being searched with the pattern, so
        // the receiver gets the same marker for any failed load.
        final String rawUrl = page.equals("error") ? page
                : new M3u8Parser().extractRegexGroup(page, patternText, linkIndex);
        // The result goes back together with the progress dialog, a UI object, so the hand-off is
        // made on the UI thread. rawUrl is final so the anonymous Runnable can capture it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaLinkOpener.deliverStaticPatternResult(activity, progressDialog, rawUrl, mediaNo, mediaName,
                        staticText, mediaType, playerType, playerControl, openType, patternText, linkIndex, headers,
                        userAgent, playerCallback);
            }
        });
    }
}

/*
 * Same shape as GraphM3u8OpenTask, but it yields a single value. run() fetches the page on the
 * calling thread, picks one regular-expression result with M3u8Parser.extractRegexGroup, and posts
 * a ProgressStartTask carrying it to the UI thread. Because the fetch blocks, run() must be
 * executed on a worker thread. Most fields are never read here and only ride through to
 * ProgressStartTask.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Worker-thread task of the "pattern" open type: loads the page, takes the patternText match
 * numbered linkIndex and posts a ProgressStartTask (MediaLinkOpener.deliverPatternResult) to the
 * UI thread. A failed load passes "error" on.
 */
public final class PatternOpenTask implements Runnable {
    private final String url;
    private final String headers;
    private final String userAgent;
    private final String patternText;
    private final String linkIndex;
    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final String mediaNo;
    private final String mediaName;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String staticText;
    private final Handler.Callback playerCallback;

    public PatternOpenTask(String url, String headers, String userAgent, String patternText, String linkIndex,
                           Activity activity, ProgressDialog progressDialog, String mediaNo, String mediaName,
                           String mediaType, String playerType, String playerControl, String openType,
                           String staticText, Handler.Callback playerCallback) {
        this.url = url;
        this.headers = headers;
        this.userAgent = userAgent;
        this.patternText = patternText;
        this.linkIndex = linkIndex;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.staticText = staticText;
        this.playerCallback = playerCallback;
    }

    @Override
    public final void run() {
        // The result is compared with "error" and dereferenced below, so this call is expected to
        // return that text on failure and never null.
        String page = new HttpHelper().sendHttpRequest(url, null, headers, userAgent);
        // On "error" the regex is skipped and the marker goes through as resultUrl, so the UI side
        // sees either the extracted value or that marker. patternText and linkIndex are handed
        // over as strings.
        String resultUrl = page.equals("error") ? page
                : new M3u8Parser().extractRegexGroup(page, patternText, linkIndex);
        // Here mediaNo comes before mediaName, the reverse of deliverGraphM3u8Result's order, so
        // check positions carefully when editing either call. patternText and linkIndex are passed
        // again alongside the result.
        activity.runOnUiThread(new ProgressStartTask(activity, progressDialog, resultUrl, mediaNo, mediaName, mediaType,
                playerType, playerControl, openType, patternText, staticText, linkIndex, headers, userAgent,
                playerCallback));
    }
}

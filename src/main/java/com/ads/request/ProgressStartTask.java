/*
 * Defers a call to MediaLinkOpener.deliverPatternResult so it can be posted to a Handler or run on
 * another thread. The constructor captures the activity, the progress dialog, the resolved URL,
 * the media and player fields, the pattern-matching inputs, the headers, the user agent and a
 * result callback. run passes all of them on unchanged, in the same order, and adds no logic of
 * its own. Because the fields are final and set only once, each instance delivers exactly the
 * arguments it was built with, however late it runs.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public final class ProgressStartTask
implements Runnable {
	private final Activity activity;
	private final ProgressDialog progressDialog;
	private final String resultUrl;
	private final String mediaNo;
	private final String mediaName;
	private final String mediaType;
	private final String playerType;
	private final String playerControl;
	private final String openType;
	private final String patternText;
	private final String staticText;
	private final String linkIndex;
	private final String headers;
	private final String userAgent;
	private final Handler.Callback playerCallback;

	public ProgressStartTask(Activity activity, ProgressDialog progressDialog, String resultUrl, String mediaNo, String mediaName, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, Handler.Callback playerCallback) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.resultUrl = resultUrl;
		this.mediaNo = mediaNo;
		this.mediaName = mediaName;
		this.mediaType = mediaType;
		this.playerType = playerType;
		this.playerControl = playerControl;
		this.openType = openType;
		this.patternText = patternText;
		this.staticText = staticText;
		this.linkIndex = linkIndex;
		this.headers = headers;
		this.userAgent = userAgent;
		this.playerCallback = playerCallback;
	}

	@Override
	public final void run() {
		MediaLinkOpener.deliverPatternResult(this.activity, this.progressDialog, this.resultUrl, this.mediaNo, this.mediaName, this.mediaType, this.playerType, this.playerControl, this.openType, this.patternText, this.staticText, this.linkIndex, this.headers, this.userAgent, this.playerCallback);
	}
}

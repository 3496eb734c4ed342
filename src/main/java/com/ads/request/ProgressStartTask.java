package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Captures every argument so that MediaLinkOpener.deliverPatternResult can run later on whatever
 * thread this is posted to.
 */
public final class ProgressStartTask
implements Runnable {
	private final Activity activity;
	private final ProgressDialog progressDialog;
	private final String mediaNo;
	private final String mediaName;
	private final String mediaUrl;
	private final String mediaType;
	private final String playerControl;
	private final String headers;
	private final String userAgent;
	private final String extraValue1;
	private final String extraValue2;
	private final String extraValue3;
	private final String extraValue4;
	private final String extraValue5;
	private final Handler.Callback finishedCallback;

	public ProgressStartTask(Activity activity, ProgressDialog progressDialog, String mediaNo, String mediaName, String mediaUrl, String mediaType, String playerControl, String headers, String userAgent, String extraValue1, String extraValue2, String extraValue3, String extraValue4, String extraValue5, Handler.Callback finishedCallback) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.mediaNo = mediaNo;
		this.mediaName = mediaName;
		this.mediaUrl = mediaUrl;
		this.mediaType = mediaType;
		this.playerControl = playerControl;
		this.headers = headers;
		this.userAgent = userAgent;
		this.extraValue1 = extraValue1;
		this.extraValue2 = extraValue2;
		this.extraValue3 = extraValue3;
		this.extraValue4 = extraValue4;
		this.extraValue5 = extraValue5;
		this.finishedCallback = finishedCallback;
	}

	@Override
	public final void run() {
		// Most arguments are Strings, so a swapped order here would still compile. Keep it
		// matching deliverPatternResult's parameter order exactly.
		MediaLinkOpener.deliverPatternResult(this.activity, this.progressDialog, this.mediaNo, this.mediaName, this.mediaUrl, this.mediaType, this.playerControl, this.headers, this.userAgent, this.extraValue1, this.extraValue2, this.extraValue3, this.extraValue4, this.extraValue5, this.finishedCallback);
	}
}

/*
 * Defers one ReportSender.buildAndPostReport call to whatever thread runs the task, with the
 * preferences, context, media number, status, message and report server URL fixed at construction.
 * Nothing is returned. The order in run() matches the constructor's, so adding a report field
 * means changing both together with buildAndPostReport.
 */
package com.ads.request;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Worker-thread task that runs ReportSender.buildAndPostReport with the arguments captured at
 * construction.
 */
public final class ReportTask implements Runnable {
    private final SharedPreferences preferences;
    private final Context context;
    private final String mediaNo;
    private final String status;
    private final String message;
    private final String reportServerUrl;

    public ReportTask(SharedPreferences preferences, Context context, String mediaNo, String status, String message,
                      String reportServerUrl) {
        this.preferences = preferences;
        this.context = context;
        this.mediaNo = mediaNo;
        this.status = status;
        this.message = message;
        this.reportServerUrl = reportServerUrl;
    }

    @Override
    public final void run() {
        ReportSender.buildAndPostReport(preferences, context, mediaNo, status, message, reportServerUrl);
    }
}

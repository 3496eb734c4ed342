/*
 * Defers one AdReq.sendReceivedFeedback call, for the captured notification id and context, to
 * whichever thread runs the task. It returns nothing and repeats the same call each time it runs.
 */
package com.ads.request;

import android.content.Context;

/**
 * Worker-thread task that reports a shown notification through AdReq.sendReceivedFeedback, with
 * the notification id and context captured at construction.
 */
public final class NtfReceivedFeedbackTask implements Runnable {
    private final String notificationId;
    private final Context context;

    public NtfReceivedFeedbackTask(String notificationId, Context context) {
        this.notificationId = notificationId;
        this.context = context;
    }

    @Override
    public final void run() {
        AdReq.sendReceivedFeedback(notificationId, context);
    }
}

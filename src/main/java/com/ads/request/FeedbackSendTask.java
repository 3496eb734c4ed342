/*
 * Packages one AdReq.sendMessage call, with the feedback text, preferences and context fixed at
 * construction, so it can run off the UI thread. Nothing is returned to the caller.
 */
package com.ads.request;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Worker-thread task that sends the rating dialog's feedback through AdReq.sendMessage, with the
 * preferences, context and text captured at construction.
 */
public final class FeedbackSendTask implements Runnable {
    private final SharedPreferences preferences;
    private final Context context;
    private final String feedback;

    public FeedbackSendTask(SharedPreferences preferences, Context context, String feedback) {
        this.preferences = preferences;
        this.context = context;
        this.feedback = feedback;
    }

    @Override
    public final void run() {
        AdReq.sendMessage(preferences, context, feedback);
    }
}

/*
 * Click listener that captures two strings with the activity and, on each click, calls
 * onUpdateAction with response, then hash, then the clicked view; MainPairRunnable passes the same
 * pair to handleUpdateResponse.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainStringClickListener implements View.OnClickListener {
    private final Main activity;
    private final String response;
    private final String hash;

    public MainStringClickListener(Main activity, String response, String hash) {
        this.activity = activity;
        this.response = response;
        this.hash = hash;
    }

    @Override
    public final void onClick(View view) {
        activity.onUpdateAction(response, hash, view);
    }
}

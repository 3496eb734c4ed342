/*
 * Click listener that forwards each clicked view to onSleepClick on the captured Main activity,
 * without filtering or debouncing repeated clicks.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainSleepClickListener implements View.OnClickListener {
    private final Main activity;

    public MainSleepClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onSleepClick(view);
    }
}

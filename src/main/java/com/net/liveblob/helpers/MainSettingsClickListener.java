/*
 * Click listener that passes each clicked view unchanged to the captured Main activity's
 * onSettingsClick; the listener keeps no other state.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainSettingsClickListener implements View.OnClickListener {
    private final Main activity;

    public MainSettingsClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onSettingsClick(view);
    }
}

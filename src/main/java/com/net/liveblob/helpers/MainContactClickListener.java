/*
 * Click listener that hands each clicked view to the captured Main activity's onContactClick,
 * passing the view through unchanged so the handler can inspect it.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainContactClickListener implements View.OnClickListener {
    private final Main activity;

    public MainContactClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onContactClick(view);
    }
}

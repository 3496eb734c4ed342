/*
 * Focus listener that forwards every focus change, whether gained or lost, to
 * Main.onSearchFocusChange with the view and hasFocus flag exactly as received.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainFocusListener implements View.OnFocusChangeListener {
    private final Main activity;

    public MainFocusListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        activity.onSearchFocusChange(view, hasFocus);
    }
}

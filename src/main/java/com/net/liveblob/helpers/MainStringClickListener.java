package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainStringClickListener implements View.OnClickListener {
    private final Main activity;
    private final String first;
    private final String second;

    public MainStringClickListener(Main activity, String first, String second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        // Both strings are fixed at construction and passed before the view, so every click reuses
        // the same pair.
        activity.handleUpdateFallback(first, second, view);
    }
}

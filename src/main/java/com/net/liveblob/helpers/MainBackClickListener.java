package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainBackClickListener implements View.OnClickListener {
    private final Main activity;

    public MainBackClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Forwards the clicked view to onFavoritesClick, so the handler can tell views apart.
        activity.onFavoritesClick(view);
    }
}

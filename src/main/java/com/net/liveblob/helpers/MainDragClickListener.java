package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Main;

public final class MainDragClickListener implements View.OnClickListener {
    private final Main activity;

    public MainDragClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each click calls onCategoryClick again, and nothing here debounces repeated clicks.
        activity.onCategoryClick(view);
    }
}

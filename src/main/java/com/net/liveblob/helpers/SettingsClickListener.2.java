package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Settings;

public final class SettingsClickListener implements View.OnClickListener {
    private final Settings settings;

    public SettingsClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // Only the clicked view is forwarded, and this listener adds no state of its own.
        settings.onClearDataClicked(view);
    }
}

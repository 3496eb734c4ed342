package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Settings;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    private final Settings settings;

    public SettingsClickListener(Settings settings) {
        this.settings = settings;
    }

    /**
     * The dialog and pressed button go to onClearDataConfirmed, which decides what the button
     * means.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        settings.onClearDataConfirmed(dialog, which);
    }
}

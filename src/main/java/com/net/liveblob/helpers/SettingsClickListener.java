/*
 * Serves as both a dialog click listener and a view click listener for Settings. A view click goes
 * to onClearDataClicked, and a dialog button click goes to onClearDataConfirmed with the dialog
 * and the button index.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;
import android.view.View;

import com.net.liveblob.activity.Settings;

public final class SettingsClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
    private final Settings settings;

    public SettingsClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        settings.onClearDataConfirmed(dialog, which);
    }

    @Override
    public final void onClick(View view) {
        settings.onClearDataClicked(view);
    }
}

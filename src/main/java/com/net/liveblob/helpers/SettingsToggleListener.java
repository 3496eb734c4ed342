/*
 * Check-change listener that passes the changed button and its new checked state to
 * Settings.onDarkThemeChecked each time it toggles.
 */
package com.net.liveblob.helpers;

import android.widget.CompoundButton;

import com.net.liveblob.activity.Settings;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final Settings settings;

    public SettingsToggleListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean value) {
        settings.onDarkThemeChecked(button, value);
    }
}

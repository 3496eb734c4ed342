/*
 * Check-change listener that passes the changed button and its new checked state to
 * Settings.onSensorLandscapeChecked, so the flag follows the box each time it toggles.
 */
package com.net.liveblob.helpers;

import android.widget.CompoundButton;

import com.net.liveblob.activity.Settings;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final Settings settings;

    public SettingsCheckedListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged (CompoundButton checkBox, boolean value){
        settings.onSensorLandscapeChecked(checkBox, value);
    }
}

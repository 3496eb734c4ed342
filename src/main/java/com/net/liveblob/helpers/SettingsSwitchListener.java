/*
 * Check-change listener that passes the changed button and its new on or off state to
 * Settings.onAutoUpdateChecked each time the switch flips.
 */
package com.net.liveblob.helpers;

import android.widget.CompoundButton;

import com.net.liveblob.activity.Settings;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final Settings settings;

    public SettingsSwitchListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged (CompoundButton button, boolean value){
        settings.onAutoUpdateChecked(button, value);
    }
}

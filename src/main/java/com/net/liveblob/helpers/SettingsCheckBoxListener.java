/*
 * Check-change listener that sends the checkbox it was built with, the button that changed and its
 * new checked state to Settings.onMxPlayerChecked. The stored checkbox and the changed button can
 * be different widgets.
 */
package com.net.liveblob.helpers;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.net.liveblob.activity.Settings;

public final class SettingsCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    private final Settings settings;
    private final CheckBox checkBox;

    public SettingsCheckBoxListener(Settings settings, CheckBox checkBox) {
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean value) {
        settings.onMxPlayerChecked(checkBox, button, value);
    }
}

/*
 * Runnable that calls clearUserData on the captured Settings activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Settings;

public final class SettingsRunnable implements Runnable {
    private final Settings settings;

    public SettingsRunnable(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        settings.clearUserData();
    }
}

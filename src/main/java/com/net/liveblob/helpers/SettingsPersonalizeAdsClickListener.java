/*
 * Click listener bound to a Settings.ConsentListener rather than the Settings activity itself;
 * each click passes the clicked view to that listener's updatePersonalizeAds.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.activity.Settings;

public final class SettingsPersonalizeAdsClickListener implements View.OnClickListener {
    private final Settings.ConsentListener target;

    public SettingsPersonalizeAdsClickListener(Settings.ConsentListener target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.updatePersonalizeAds(view);
    }
}

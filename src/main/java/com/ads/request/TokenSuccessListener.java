/*
 * Keeps the preferences it was given until the instance-ID task succeeds, then passes them and the
 * result to AppUtils.saveToken.
 */
package com.ads.request;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Task callback that stores the fetched messaging token through AppUtils.saveToken.
 */
public final class TokenSuccessListener implements OnSuccessListener<InstanceIdResult> {
    private final SharedPreferences preferences;

    public TokenSuccessListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onSuccess(InstanceIdResult result) {
        AppUtils.saveToken(preferences, result);
    }
}

package com.ads.request;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Task callback that stores the fetched messaging token through AppUtils.saveToken. The task result
 * must be an InstanceIdResult, or the cast throws.
 */
public final class TokenSuccessListener implements OnSuccessListener {
    private final SharedPreferences preferences;

    public TokenSuccessListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onSuccess(Object it) {
        AppUtils.saveToken(preferences, (InstanceIdResult) it);
    }
}

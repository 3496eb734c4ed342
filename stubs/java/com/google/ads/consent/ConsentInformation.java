// Stand-in for the Consent SDK's ConsentInformation: keeps the status the app sets in the app's
// own "DB" preferences (key "ConsentStatus") and answers requestConsentInfoUpdate with it, posted
// on the main looper. Every request counts as made in the EEA, so an UNKNOWN status brings up the
// app's own consent form, whose rows are the providers of the publisher ids last requested.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class ConsentInformation {
    private static final String PREFERENCES = "DB";
    private static final String KEY_STATUS = "ConsentStatus";
    private static final String PROVIDER_NAME = "Google AdMob";
    private static final String PROVIDER_PRIVACY_POLICY = "https://policies.google.com/privacy";

    /** The publisher ids of the last request, shared by every instance in the process. */
    private static volatile String[] lastPublisherIds = new String[0];

    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, 0);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new instance on every call here, while the Consent SDK hands out one shared instance;
        // state still carries over through the preferences and the static id list.
        return new ConsentInformation(context);
    }

    /**
     * Answers from the stored status without contacting any server, unlike the Consent SDK, which
     * fetches the consent info over the network.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToUpdateConsentInfo("No publisher id");
                }
            });
            return;
        }
        lastPublisherIds = publisherIds.clone();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        String stored = preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(stored);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /** One provider per publisher id last requested; empty before any request. */
    public List<AdProvider> getAdProviders() {
        List<AdProvider> providers = new ArrayList<>();
        for (String publisherId : lastPublisherIds) {
            providers.add(new AdProvider(publisherId, PROVIDER_NAME, PROVIDER_PRIVACY_POLICY));
        }
        return providers;
    }
}

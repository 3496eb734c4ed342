// Stand-in for the Consent SDK's ConsentInfoUpdateListener: how
// ConsentInformation.requestConsentInfoUpdate answers (Main.ConsentListener implements it).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

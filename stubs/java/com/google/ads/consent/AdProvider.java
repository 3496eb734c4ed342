// Stand-in for the Consent SDK's AdProvider: one row of the app's consent form (AdReq.showConsentForm).
package com.google.ads.consent;

public final class AdProvider {
    private final String id;
    private final String name;
    private final String privacyPolicyUrlString;

    AdProvider(String id, String name, String privacyPolicyUrlString) {
        this.id = id;
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}

/*
 * Holds one ad provider's ID, name and privacy policy URL with no setters; ProviderAdapter in the
 * same package reads all three.
 */
package com.media.adapter;

public class ProviderItem {
    private String providerId;
    private String providerName;
    private String privacyPolicyUrl;

    public ProviderItem(String providerId, String providerName, String privacyPolicyUrl) {
        this.providerId = providerId;
        this.providerName = providerName;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

	String getProviderId() {
		return this.providerId;
	}

	String getProviderName() {
		return this.providerName;
	}

    public String getPrivacyPolicyUrl() {
		return privacyPolicyUrl;
	}
}

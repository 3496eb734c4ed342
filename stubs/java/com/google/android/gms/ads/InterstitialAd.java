// Stand-in for Google Mobile Ads' InterstitialAd: never fills. loadAd answers the listener's
// onAdFailedToLoad (posted on the main looper), isLoaded is false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final NoFill noFill = new NoFill();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Null drops the listener; an answer still pending then goes to nobody. */
    public void setAdListener(AdListener adListener) {
        noFill.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        // Google's InterstitialAd throws IllegalStateException when loadAd comes before
        // setAdUnitId; this one never checks.
        noFill.loadAd();
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}

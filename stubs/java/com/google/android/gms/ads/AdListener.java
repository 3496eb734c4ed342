// Stand-in for Google Mobile Ads' AdListener: the callbacks the app's banner and interstitial
// listeners override (and call super on). The stand-in ads only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Google's AdListener also has onAdOpened, onAdClicked and onAdLeftApplication, which this stub
 * leaves out.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}

// Stand-in for Google Mobile Ads' AdView: an empty View the app adds to its banner layout. Ads
// never fill: loadAd answers the listener's onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {
    private final NoFill noFill = new NoFill();

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Null drops the listener; an answer still pending then goes to nobody. */
    public void setAdListener(AdListener adListener) {
        noFill.setAdListener(adListener);
    }

    /**
     * Google's AdView throws IllegalStateException when loadAd comes before the ad size and unit
     * id are set; this one ignores both.
     */
    public void loadAd(AdRequest adRequest) {
        noFill.loadAd();
    }

    public void destroy() {
        noFill.setAdListener(null);
    }
}

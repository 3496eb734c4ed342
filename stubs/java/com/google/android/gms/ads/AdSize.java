// Stand-in for Google Mobile Ads' AdSize: only SMART_BANNER, the size the app's banners ask for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * Google's AdSize has a public width-and-height constructor and other fixed sizes; this one
     * carries no dimensions.
     */
    private AdSize() {
    }
}

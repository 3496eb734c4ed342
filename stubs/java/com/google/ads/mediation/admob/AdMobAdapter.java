// Stand-in for Google Mobile Ads' AdMobAdapter: only the class AdReq.req keys its extras bundle by.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}

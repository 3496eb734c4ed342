// Stand-in for Unity Ads' UnityBanners: never fills, so loading a banner does nothing.
package com.unity3d.services.banners;

import android.app.Activity;

public final class UnityBanners {
    private UnityBanners() {
    }

    public static void loadBanner(Activity activity, String placementId) {
    }
}

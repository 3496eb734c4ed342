// Stand-in for Unity Ads' UnityAds: never fills. isReady is false, show does nothing, and no
// listener is ever called, so none is kept.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    private UnityAds() {
    }

    /** Only types for IUnityAdsListener: no ad finishes here. */
    public enum FinishState {
    }

    /** Only types for IUnityAdsListener: no ad errs here. */
    public enum UnityAdsError {
    }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}

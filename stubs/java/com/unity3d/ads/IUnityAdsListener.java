// Stand-in for Unity Ads' IUnityAdsListener: the callbacks Main's listener implements. The
// stand-in UnityAds never calls them (no ad is ever ready).
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}

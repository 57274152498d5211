// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public interface InterstitialShowListener {
    void onStarted(InterstitialAd ad);

    void onCompleted(InterstitialAd ad, ShowFinishState state);

    void onFailed(InterstitialAd ad, UnityAdsError error);

    void onClicked(InterstitialAd ad);
}

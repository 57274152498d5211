// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public interface RewardedShowListener {
    void onStarted(RewardedAd ad);

    void onCompleted(RewardedAd ad, ShowFinishState state);

    void onFailed(RewardedAd ad, UnityAdsError error);

    void onClicked(RewardedAd ad);

    void onRewarded(RewardedAd ad);
}

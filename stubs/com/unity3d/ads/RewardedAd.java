// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

import android.app.Activity;

/** Closing the placeholder counts as watching it to the end, so the reward comes first. */
public class RewardedAd {
    private boolean shown;

    public static void load(LoadConfiguration config, LoadListener<RewardedAd> listener) {
        UnityAds.MAIN.post(() -> {
            UnityAdsError error = UnityAds.loadError(config.placementId, config.adMarkup);
            listener.onAdLoaded(error == null ? new RewardedAd() : null, error);
        });
    }

    public void setOnAdExpired(OnAdExpired<RewardedAd> onExpired) {}

    public void show(Activity activity, ShowConfiguration config, RewardedShowListener listener) {
        if (shown) {
            listener.onFailed(this, new UnityAdsError("ALREADY_SHOWN", "The ad has already been shown"));
            return;
        }
        shown = true;
        listener.onStarted(this);
        FullscreenPlaceholder.show(activity, new FullscreenPlaceholder.Events() {
            public void clicked() { listener.onClicked(RewardedAd.this); }

            public void closed() {
                listener.onRewarded(RewardedAd.this);
                listener.onCompleted(RewardedAd.this, ShowFinishState.COMPLETED);
            }
        });
    }
}

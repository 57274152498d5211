// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

import android.app.Activity;

public class InterstitialAd {
    private boolean shown;

    public static void load(LoadConfiguration config, LoadListener<InterstitialAd> listener) {
        UnityAds.MAIN.post(() -> {
            UnityAdsError error = UnityAds.loadError(config.placementId, config.adMarkup);
            listener.onAdLoaded(error == null ? new InterstitialAd() : null, error);
        });
    }

    public void setOnAdExpired(OnAdExpired<InterstitialAd> onExpired) {}

    public void show(Activity activity, ShowConfiguration config, InterstitialShowListener listener) {
        if (shown) {
            listener.onFailed(this, new UnityAdsError("ALREADY_SHOWN", "The ad has already been shown"));
            return;
        }
        shown = true;
        listener.onStarted(this);
        FullscreenPlaceholder.show(activity, new FullscreenPlaceholder.Events() {
            public void clicked() { listener.onClicked(InterstitialAd.this); }

            public void closed() { listener.onCompleted(InterstitialAd.this, ShowFinishState.COMPLETED); }
        });
    }
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderAd;
import com.google.android.gms.ads.ResponseInfo;

/** Closing the placeholder counts as watching it to the end: the reward (1 "reward") is earned first. */
public class RewardedAd {
    final PlaceholderAd placeholder;

    RewardedAd(String adUnitId) { placeholder = new PlaceholderAd(adUnitId); }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        PlaceholderAd.post(() -> callback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public String getAdUnitId() { return placeholder.adUnitId; }

    public ResponseInfo getResponseInfo() { return PlaceholderAd.responseInfo(); }

    public FullScreenContentCallback getFullScreenContentCallback() { return placeholder.fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { placeholder.fullScreenContentCallback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { placeholder.onPaidEventListener = listener; }

    public void setImmersiveMode(boolean immersiveModeEnabled) {}

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        placeholder.show(activity, () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}

// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;

/** Closing the placeholder counts as watching it to the end, so the reward comes first. */
public class RewardedInterstitialAd extends FullscreenAdBase<RewardedInterstitialAdExtendedListener> {
    public RewardedInterstitialAd(Context context, String placementId) { super(context, placementId); }

    void closed() {
        if (listener == null) return;
        listener.onRewardedInterstitialCompleted();
        listener.onRewardedInterstitialClosed();
    }
}

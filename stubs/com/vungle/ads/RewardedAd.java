// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

import android.content.Context;

/** Closing the placeholder counts as watching it to the end, so the reward comes first. */
public class RewardedAd extends FullscreenAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) { super(context, placementId); }

    @Override
    void onClosing() {
        if (adListener instanceof RewardedAdListener) ((RewardedAdListener) adListener).onAdRewarded(this);
    }
}

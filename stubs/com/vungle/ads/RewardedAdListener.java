// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}

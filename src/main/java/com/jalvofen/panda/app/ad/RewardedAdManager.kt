/*
 * Loads and shows a rewarded ad, keeping at most one loaded ad in rewardedAd, which callers can
 * read to check readiness. A show call attaches callbacks and passes the reward amount to the
 * caller. Dismissal clears the ad and reloads; a failed show clears it and shows a long toast but
 * does not reload. When no ad is loaded, a show call only logs and shows a short toast.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.jalvofen.libbase.util.LogUtils

class RewardedAdManager(
    private val context: Context,
    private val adUnitId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY"
) {
    var rewardedAd: RewardedAd? = null
        private set
    private var isLoading = false

    // 加载奖励广告
    fun loadRewardedAd(
        onAdLoaded: (AdStatus) -> Unit = {},

    ) {
        // If an ad is already held, this reports SUCCESS without a new request. If a load is
        // pending and no ad is held, it reports FAIL, even though the pending request may still
        // succeed.
        if (rewardedAd != null || isLoading) {
            onAdLoaded.invoke(if (rewardedAd != null) AdStatus.SUCCESS else AdStatus.FAIL)
            return
        }
        isLoading = true
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            context,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    LogUtils.debugInfo("oadRewardedAd ${adError}.message")
                    isLoading = false
                    rewardedAd = null
                    onAdLoaded.invoke(AdStatus.FAIL)
                }

                // isLoading is cleared before the caller's callback runs, so the caller can load
                // again from inside it.
                override fun onAdLoaded(ad: RewardedAd) {
                    LogUtils.debugInfo("loadRewardedAd Ad was loaded.")
                    rewardedAd = ad
                    isLoading = false
                    onAdLoaded.invoke(AdStatus.SUCCESS)
                }
            }
        )
    }

    // 显示奖励广告
    fun showRewardedVideo(onUserEarnedReward: (rewardAmount: Int) -> Unit) {
        if (rewardedAd != null) {

            rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    LogUtils.debugInfo("Ad was dismissed.")
                    rewardedAd = null
                    // Reloads with a no-op callback so the next show has an ad ready.
                    loadRewardedAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    LogUtils.debugInfo("Ad failed to show.")
                    Toast.makeText(
                        context,
                        "Ad failed to show: ${adError.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    // A failed show drops the ad without reloading; the caller must start the next
                    // load.
                    rewardedAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    LogUtils.debugInfo("Ad showed fullscreen content.")
                    // Ad was shown.
                }
            }

            // The constructor's context must be an Activity for this cast. The reward lambda
            // passes only rewardItem.amount on to the caller.
            rewardedAd?.show(context as Activity) { rewardItem ->
                onUserEarnedReward(rewardItem.amount)
            }
        } else {
            LogUtils.debugInfo("The rewarded ad wasn't ready yet.")
            Toast.makeText(context, "Ad isn't ready yet.", Toast.LENGTH_SHORT).show()
        }
    }


}

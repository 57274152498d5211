// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.preload.AdPool;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public class RewardedAdPreloader {
    private static final AdPool<RewardedAd> POOL = new AdPool<>(RewardedAd::new);

    private RewardedAdPreloader() {}

    public static boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        return POOL.start(preloadId, config, callback);
    }

    public static boolean isAdAvailable(String preloadId) { return POOL.isAdAvailable(preloadId); }

    public static int getNumAdsAvailable(String preloadId) { return POOL.getNumAdsAvailable(preloadId); }

    public static RewardedAd pollAd(String preloadId) { return POOL.pollAd(preloadId); }

    public static void destroy(String preloadId) { POOL.destroy(preloadId); }
}

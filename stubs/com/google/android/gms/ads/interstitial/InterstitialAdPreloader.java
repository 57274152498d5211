// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.preload.AdPool;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public class InterstitialAdPreloader {
    private static final AdPool<InterstitialAd> POOL = new AdPool<>(InterstitialAd::new);

    private InterstitialAdPreloader() {}

    public static boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        return POOL.start(preloadId, config, callback);
    }

    public static boolean isAdAvailable(String preloadId) { return POOL.isAdAvailable(preloadId); }

    public static int getNumAdsAvailable(String preloadId) { return POOL.getNumAdsAvailable(preloadId); }

    public static InterstitialAd pollAd(String preloadId) { return POOL.pollAd(preloadId); }

    public static void destroy(String preloadId) { POOL.destroy(preloadId); }
}

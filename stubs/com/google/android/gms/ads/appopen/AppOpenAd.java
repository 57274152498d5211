// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.PlaceholderAd;
import com.google.android.gms.ads.ResponseInfo;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    final PlaceholderAd placeholder;

    AppOpenAd(String adUnitId) { placeholder = new PlaceholderAd(adUnitId); }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    /**
     * Always succeeds and ignores the context, request and orientation, while the real SDK can
     * report onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        PlaceholderAd.post(() -> callback.onAdLoaded(new AppOpenAd(adUnitId)));
    }

    public String getAdUnitId() { return placeholder.adUnitId; }

    public ResponseInfo getResponseInfo() { return PlaceholderAd.responseInfo(); }

    public FullScreenContentCallback getFullScreenContentCallback() { return placeholder.fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { placeholder.fullScreenContentCallback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { placeholder.onPaidEventListener = listener; }

    public void show(Activity activity) { placeholder.show(activity, null); }
}

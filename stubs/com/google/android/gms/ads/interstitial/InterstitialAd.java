// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.PlaceholderAd;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    final PlaceholderAd placeholder;

    InterstitialAd(String adUnitId) { placeholder = new PlaceholderAd(adUnitId); }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        PlaceholderAd.post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public String getAdUnitId() { return placeholder.adUnitId; }

    public ResponseInfo getResponseInfo() { return PlaceholderAd.responseInfo(); }

    public FullScreenContentCallback getFullScreenContentCallback() { return placeholder.fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { placeholder.fullScreenContentCallback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { placeholder.onPaidEventListener = listener; }

    public void show(Activity activity) { placeholder.show(activity, null); }
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.PlaceholderAd;
import com.google.android.gms.ads.ResponseInfo;

/** A placeholder native ad: headline "Ad", a portrait still image; rendering it reports impression and revenue. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    final AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(AdListener adListener) { this.adListener = adListener; }

    public String getHeadline() { return "Ad"; }

    public MediaContent getMediaContent() { return new MediaContent(9f / 16f); }

    public ResponseInfo getResponseInfo() { return PlaceholderAd.responseInfo(); }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /** Called by the rendering view (TemplateView) once the ad is on screen. */
    public void recordImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        if (adListener != null) adListener.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISION_ESTIMATED, "USD", PlaceholderAd.VALUE_MICROS));
        }
    }

    /** Called by the rendering view on a click. */
    public void performClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public void destroy() { destroyed = true; }
}

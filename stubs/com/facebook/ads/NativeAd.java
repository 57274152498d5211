// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import java.util.List;

/** A placeholder native ad: headline "Ad"; registering its views records the impression. */
public class NativeAd extends NativeAdBase {
    public static class NativeOptions {
        boolean disableFullScreen, unMuteVolume, hideMediaControls;

        public void setDisableFullScreen(boolean value) { disableFullScreen = value; }

        public void setUnMuteVolume(boolean value) { unMuteVolume = value; }

        public void setHideMediaControls(boolean value) { hideMediaControls = value; }
    }

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded, destroyed, impressed;
    private List<View> clickableViews;

    public NativeAd(Context context, String placementId) { this(context, placementId, null); }

    /**
     * The options and context are ignored here; in Audience Network the options set the
     * full-screen, volume and media-control behavior of video media.
     */
    public NativeAd(Context context, String placementId, NativeOptions options) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    public LoadConfig.Builder<NativeAdListener> buildLoadAdConfig() { return new LoadConfig.Builder<>(); }

    public void loadAd(LoadConfig<NativeAdListener> config) {
        listener = config.listener;
        Placeholder.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            AdError error = Placeholder.loadError(config.bid);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        });
    }

    public String getAdHeadline() { return loaded ? "Ad" : null; }

    public String getAdBodyText() { return loaded ? "Sponsored" : null; }

    public String getAdvertiserName() { return loaded ? "Advertiser" : null; }

    public String getAdCallToAction() { return loaded ? "Open" : null; }

    public Drawable getPreloadedIconViewDrawable() { return loaded ? new ColorDrawable(Color.LTGRAY) : null; }

    public boolean isAdInvalidated() { return destroyed; }

    /**
     * The container and media view are ignored, and the impression is logged at once, whereas
     * Audience Network logs it when the ad becomes visible.
     */
    public void registerViewForInteraction(View container, MediaView mediaView, List<View> clickableViews) {
        this.clickableViews = clickableViews;
        for (View v : clickableViews) {
            v.setOnClickListener(click -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        if (!impressed && listener != null) {
            impressed = true;
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (clickableViews != null) for (View v : clickableViews) v.setOnClickListener(null);
        clickableViews = null;
    }

    public void destroy() {
        destroyed = true;
        unregisterView();
    }
}

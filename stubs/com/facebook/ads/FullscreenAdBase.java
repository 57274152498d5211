// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;

abstract class FullscreenAdBase<L extends AdListener> implements Ad {
    final Context context;
    final String placementId;
    L listener;
    boolean loaded;
    boolean destroyed;

    FullscreenAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        Placeholder.track(context);
    }

    public String getPlacementId() { return placementId; }

    public LoadConfig.Builder<L> buildLoadAdConfig() { return new LoadConfig.Builder<>(); }

    public void loadAd(LoadConfig<L> config) {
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
        });
    }

    public boolean isAdLoaded() { return loaded; }

    /**
     * This is true only after destroy here, whereas in Audience Network it is also true once a
     * loaded ad has expired.
     */
    public boolean isAdInvalidated() { return destroyed; }

    abstract void closed();

    /** Shows the placeholder; needs an Activity as the ad's context. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        boolean shown = Placeholder.showFullscreen(context, () -> {
            if (listener != null) listener.onAdClicked(this);
        }, this::closed);
        if (!shown) {
            if (listener != null) listener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "No activity to show the ad in"));
            return false;
        }
        if (listener != null) listener.onLoggingImpression(this);
        return true;
    }

    public void destroy() { destroyed = true; }
}

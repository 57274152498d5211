// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

import android.content.Context;

/**
 * A placement's ad: load(markup) succeeds when the SDK is initialised and markup is given; the
 * full-screen kinds show a placeholder dialog ("Ad" to click, a close button).
 */
public abstract class BaseAd {
    protected final Context context;
    protected final String placementId;
    protected BaseAdListener adListener;
    protected boolean loaded;
    protected boolean played;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener listener) { adListener = listener; }

    public String getPlacementId() { return placementId; }

    public void load(String adMarkup) {
        VungleAds.MAIN.post(() -> {
            BaseAdListener listener = adListener;
            if (!VungleAds.isInitialized()) {
                if (listener != null) listener.onAdFailedToLoad(this, new VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK not initialized"));
            } else if (adMarkup == null || adMarkup.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(this, new VungleError(VungleError.NO_SERVE, "No ad markup"));
            } else {
                loaded = true;
                if (listener != null) listener.onAdLoaded(this);
            }
        });
    }

    public boolean canPlayAd() { return loaded && !played; }
}

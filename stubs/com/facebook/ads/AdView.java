// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: shows "Ad" once loaded from a bid, reports the impression when attached. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean impressed;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        // The size argument is ignored here; in Audience Network it sets the banner's height, for
        // example 50 dp for BANNER_HEIGHT_50.
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }

    public LoadConfig.Builder<AdListener> buildLoadAdConfig() { return new LoadConfig.Builder<>(); }

    public void loadAd(LoadConfig<AdListener> config) {
        listener = config.listener;
        Placeholder.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            AdError error = Placeholder.loadError(config.bid);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            android.widget.TextView label = Placeholder.label(getContext());
            label.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this);
            });
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(this);
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) reportImpression();
    }

    private void reportImpression() {
        if (impressed || destroyed || listener == null) return;
        impressed = true;
        listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: shows "Ad" once loaded, reports the impression when attached, clicks on tap. */
public class VungleBannerView extends FrameLayout {
    private final BaseAd ad;
    private BannerAdListener listener;
    private boolean impressed;
    private boolean finished;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(context, placementId) {};
        ad.setAdListener(new BannerAdListener() {
            public void onAdLoaded(BaseAd baseAd) {
                showPlaceholder();
                if (listener != null) listener.onAdLoaded(baseAd);
            }

            public void onAdStart(BaseAd baseAd) {}

            public void onAdEnd(BaseAd baseAd) {}

            public void onAdClicked(BaseAd baseAd) {}

            public void onAdImpression(BaseAd baseAd) {}

            public void onAdLeftApplication(BaseAd baseAd) {}

            public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
                if (listener != null) listener.onAdFailedToLoad(baseAd, adError);
            }

            public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {}
        });
    }

    public void setAdListener(BannerAdListener listener) { this.listener = listener; }

    public void load(String adMarkup) { ad.load(adMarkup); }

    /**
     * The gravity argument is ignored in this stub.
     */
    public void setGravity(int gravity) {}

    /**
     * Draws a grey "Ad" label in place of the creative that the SDK renders.
     */
    private void showPlaceholder() {
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        label.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(ad);
        });
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isAttachedToWindow()) reportImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) reportImpression();
    }

    private void reportImpression() {
        if (impressed || finished || listener == null) return;
        impressed = true;
        listener.onAdStart(ad);
        listener.onAdImpression(ad);
    }

    public void finishAd() {
        finished = true;
        removeAllViews();
    }
}

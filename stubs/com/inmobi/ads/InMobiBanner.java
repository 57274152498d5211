// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin 10.x), which is not served here.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import java.util.HashMap;
import java.util.Map;

/** A banner view: shows "Ad" once loaded, reports the impression when attached, clicks on tap. */
public class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA }

    private final long placementId;
    private BannerAdEventListener listener;
    private boolean impressed;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    /**
     * This stub ignores extras, animation type and auto refresh, so its banner never refreshes;
     * the SDK's banner applies all three.
     */
    public void setExtras(Map<String, String> extras) {}

    public void setAnimationType(AnimationType type) {}

    public void setEnableAutoRefresh(boolean enabled) {}

    public void setListener(BannerAdEventListener listener) { this.listener = listener; }

    public void load(byte[] response) {
        InMobiSdk.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            InMobiAdRequestStatus error = InMobiAdRequestStatus.loadError(response);
            if (error != null) {
                listener.onAdLoadFailed(this, error);
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.LTGRAY);
            label.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this, new HashMap<>());
            });
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The creative id here is the placement id and the bid is 0.0, unlike the SDK, which
            // reports the served ad's values.
            AdMetaInfo info = new AdMetaInfo(String.valueOf(placementId), 0.0);
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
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
        listener.onAdDisplayed(this);
        listener.onAdImpression(this);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

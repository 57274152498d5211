// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin 10.x), which is not served here.
package com.inmobi.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial (also used for rewarded placements): loads from the bid response bytes and shows a
 * placeholder dialog on the activity it was created with; closing it unlocks the reward.
 */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private Map<String, String> extras = Collections.emptyMap();
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * This stub stores extras but never reads them; the SDK sends them with the ad request.
     */
    public void setExtras(Map<String, String> extras) { this.extras = extras; }

    public void load(byte[] response) {
        InMobiSdk.MAIN.post(() -> {
            InMobiAdRequestStatus error = InMobiAdRequestStatus.loadError(response);
            if (error != null) {
                listener.onAdLoadFailed(this, error);
                return;
            }
            AdMetaInfo info = new AdMetaInfo(String.valueOf(placementId), 0.0);
            listener.onAdFetchSuccessful(this, info);
            ready = true;
            listener.onAdLoadSucceeded(this, info);
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready || !(context instanceof Activity)) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        Activity activity = (Activity) context;
        listener.onAdWillDisplay(this);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> listener.onAdClicked(this, new HashMap<>()));
        root.addView(label, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            // Every close unlocks the same reward of 1, even on a plain interstitial; the SDK
            // unlocks rewards only for rewarded placements, with the amounts set up for them.
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("reward", 1);
            listener.onRewardsUnlocked(this, rewards);
            listener.onAdDismissed(this);
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        listener.onAdDisplayed(this, new AdMetaInfo(String.valueOf(placementId), 0.0));
        listener.onAdImpression(this);
    }
}

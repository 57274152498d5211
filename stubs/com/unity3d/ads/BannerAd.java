// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A banner: a plain "Ad" view that reports its impression once attached and clicks on it. */
public class BannerAd {
    private final View view;

    private BannerAd(Context context, BannerConfiguration config) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        label.setOnClickListener(v -> config.listener.onClicked(this));
        label.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean reported;

            public void onViewAttachedToWindow(View v) {
                if (!reported) {
                    reported = true;
                    config.listener.onImpression(BannerAd.this);
                }
            }

            public void onViewDetachedFromWindow(View v) {}
        });
        view = label;
    }

    public static void load(BannerConfiguration config, LoadListener<BannerAd> listener) {
        UnityAds.MAIN.post(() -> {
            UnityAdsError error = UnityAds.loadError(config.placementId, config.adMarkup);
            listener.onAdLoaded(error == null ? new BannerAd(applicationContext(), config) : null, error);
        });
    }

    /** The SDK takes no context in its API; like the real SDK it uses the running application. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }

    public View getView() { return view; }

    public void setOnAdExpired(OnAdExpired<BannerAd> onExpired) {}
}

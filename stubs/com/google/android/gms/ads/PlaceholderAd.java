// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The stand-in's ad: loads on the main thread after the request, and shows as a full-screen dialog
 * with an "Ad" label (clicking it reports a click) and a close button (which dismisses it). Each
 * show reports one paid event of [VALUE_MICROS].
 */
public class PlaceholderAd {
    /** Revenue reported per impression: 0.002 USD (an eCPM of 2). */
    public static final long VALUE_MICROS = 2000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String adUnitId;
    public FullScreenContentCallback fullScreenContentCallback;
    public OnPaidEventListener onPaidEventListener;
    private boolean shown;

    public PlaceholderAd(String adUnitId) { this.adUnitId = adUnitId; }

    public static void post(Runnable r) { MAIN.post(r); }

    public static ResponseInfo responseInfo() { return new ResponseInfo(null); }

    /** Shows the ad once; [onClosing] runs when the close button is pressed, before dismissal. */
    public void show(Activity activity, Runnable onClosing) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (shown || activity == null || activity.isFinishing()) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(1, shown ? "The ad has already been shown." : "Activity is not available.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content(activity, dialog, onClosing));
        dialog.setCancelable(false);
        dialog.show();
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISION_ESTIMATED, "USD", VALUE_MICROS));
        }
    }

    private FrameLayout content(Context context, Dialog dialog, Runnable onClosing) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdClicked();
        });
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (onClosing != null) onClosing.run();
            dialog.dismiss();
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }
}

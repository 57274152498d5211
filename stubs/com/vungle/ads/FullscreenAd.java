// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class FullscreenAd extends BaseAd {
    FullscreenAd(Context context, String placementId) { super(context, placementId); }

    /** Called when the close button is pressed, before onAdEnd. */
    void onClosing() {}

    public void play(Context playContext) {
        BaseAdListener listener = adListener;
        if (!canPlayAd() || !(playContext instanceof Activity)) {
            if (listener != null) listener.onAdFailedToPlay(this, new VungleError(VungleError.AD_ALREADY_SHOWN, "Ad is not playable"));
            return;
        }
        played = true;
        Activity activity = (Activity) playContext;
        // Shows a placeholder dialog with an "Ad" label and a Close button in this stub, where the
        // SDK plays the loaded creative in its own ad screen.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> {
            if (adListener != null) adListener.onAdClicked(this);
        });
        root.addView(label, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClosing();
            if (adListener != null) adListener.onAdEnd(this);
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        if (listener != null) {
            listener.onAdStart(this);
            listener.onAdImpression(this);
        }
    }
}

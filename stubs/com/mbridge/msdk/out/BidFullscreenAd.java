// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Common part of the bid handlers: load from a bid token, show a placeholder dialog. */
public abstract class BidFullscreenAd {
    protected final MBridgeIds ids;
    private boolean ready;

    protected BidFullscreenAd(String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }

    protected abstract void loaded();

    protected abstract void loadFailed(String message);

    protected abstract void shown();

    protected abstract void showFailed(String message);

    protected abstract void clicked();

    protected abstract void closed();

    public void loadFromBid(String token) {
        // Any non-empty token loads once the SDK is initialised, with no network request, whereas
        // the Mintegral SDK fetches the creative that the bid names.
        MBridgeSDK.MAIN.post(() -> {
            if (!MBridgeSDKFactory.getMBridgeSDK().isInitialized()) loadFailed("SDK not initialized");
            else if (token == null || token.isEmpty()) loadFailed("Empty bid token");
            else {
                ready = true;
                loaded();
            }
        });
    }

    public boolean isBidReady() { return ready; }

    public String getCreativeIdWithUnitId() { return ids.getUnitId(); }

    public void showFromBid(Activity activity) {
        if (!ready) {
            showFailed("Ad is not ready");
            return;
        }
        ready = false;
        // A plain dialog with an "Ad" label and a Close button takes the place of the creative.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> clicked());
        root.addView(label, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            closed();
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        shown();
    }
}

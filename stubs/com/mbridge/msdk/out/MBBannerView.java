// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner view: shows "Ad" once loaded from a bid, reports the impression when attached. */
public class MBBannerView extends FrameLayout {
    private MBridgeIds ids = new MBridgeIds("", "");
    private BannerAdListener listener;
    private boolean impressed;
    private boolean released;

    public MBBannerView(Context context) { super(context); }

    /**
     * The size is ignored here, so the banner just fills the room its parent gives it.
     */
    public void init(BannerSize size, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }

    /**
     * This and setAllowShowCloseBtn have empty bodies, so the banner never refreshes and shows no
     * close button, unlike the Mintegral SDK.
     */
    public void setRefreshTime(int seconds) {}

    public void setAllowShowCloseBtn(boolean allow) {}

    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }

    public String getCreativeIdWithUnitId() { return ids.getUnitId(); }

    /**
     * No network request is made, and onLeaveApp, showFullScreen, closeFullScreen and
     * onCloseBanner are never called.
     */
    public void loadFromBid(String token) {
        MBridgeSDK.MAIN.post(() -> {
            if (released || listener == null) return;
            if (!MBridgeSDKFactory.getMBridgeSDK().isInitialized()) {
                listener.onLoadFailed(ids, "SDK not initialized");
                return;
            }
            if (token == null || token.isEmpty()) {
                listener.onLoadFailed(ids, "Empty bid token");
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.LTGRAY);
            label.setOnClickListener(v -> {
                if (listener != null) listener.onClick(ids);
            });
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onLoadSuccessed(ids);
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) reportImpression();
    }

    private void reportImpression() {
        if (impressed || released || listener == null) return;
        impressed = true;
        listener.onLogImpression(ids);
    }

    public void release() {
        released = true;
        removeAllViews();
    }
}

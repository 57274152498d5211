// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.out;

import android.content.Context;

/** Closing the placeholder counts as a complete view, so the reward is earned. */
public class MBBidRewardVideoHandler extends BidFullscreenAd {
    private RewardVideoListener listener;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) { super(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    protected void loaded() {
        if (listener != null) {
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }
    }

    protected void loadFailed(String message) { if (listener != null) listener.onVideoLoadFail(ids, message); }

    protected void shown() { if (listener != null) listener.onAdShow(ids); }

    protected void showFailed(String message) { if (listener != null) listener.onShowFail(ids, message); }

    protected void clicked() { if (listener != null) listener.onVideoAdClicked(ids); }

    protected void closed() {
        if (listener != null) {
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        }
    }
}

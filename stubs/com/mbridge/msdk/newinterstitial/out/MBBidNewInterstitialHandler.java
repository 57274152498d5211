// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import com.mbridge.msdk.out.BidFullscreenAd;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidNewInterstitialHandler extends BidFullscreenAd {
    private NewInterstitialListener listener;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) { super(placementId, unitId); }

    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }

    protected void loaded() {
        if (listener != null) {
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        }
    }

    protected void loadFailed(String message) { if (listener != null) listener.onResourceLoadFail(ids, message); }

    protected void shown() { if (listener != null) listener.onAdShow(ids); }

    protected void showFailed(String message) { if (listener != null) listener.onShowFail(ids, message); }

    protected void clicked() { if (listener != null) listener.onAdClicked(ids); }

    /**
     * onVideoComplete and onEndcardShow are never called in this stub, though the Mintegral SDK
     * reports them as the creative plays.
     */
    protected void closed() { if (listener != null) listener.onAdClose(ids, new RewardInfo(true)); }
}

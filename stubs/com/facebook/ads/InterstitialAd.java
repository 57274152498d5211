// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAdBase<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) { super(context, placementId); }

    @Override
    public boolean show() {
        boolean shown = super.show();
        if (shown && listener != null) listener.onInterstitialDisplayed(this);
        return shown;
    }

    void closed() {
        if (listener != null) listener.onInterstitialDismissed(this);
    }
}

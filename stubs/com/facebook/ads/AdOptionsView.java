// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The AdChoices control; pressing it hides the ad and tells the listener. */
public class AdOptionsView extends FrameLayout {
    public interface OnAdClosedListener {
        void onAdClosed();
    }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
        setOnClickListener(v -> listener.onAdClosed());
    }
}

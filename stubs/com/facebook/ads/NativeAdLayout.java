// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) { super(context); }
}

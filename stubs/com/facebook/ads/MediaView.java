// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The native ad's media: the placeholder is a still 16:9 image. */
public class MediaView extends FrameLayout {
    private MediaViewListener listener;

    public MediaView(Context context) { super(context); }

    public void setListener(MediaViewListener listener) { this.listener = listener; }

    public boolean isVideoContent() { return false; }

    public int getMediaWidth() { return 1280; }

    public int getMediaHeight() { return 720; }

    public long getVideoDuration() { return 0L; }
}

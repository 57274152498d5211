// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads;

/** Media of a native ad: the stand-in's placeholder is a still image. */
public class MediaContent {
    private final float aspectRatio;

    public MediaContent(float aspectRatio) { this.aspectRatio = aspectRatio; }

    public float getAspectRatio() { return aspectRatio; }

    public boolean hasVideoContent() { return false; }

    public float getDuration() { return 0f; }
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3;
    public static final int ADCHOICES_TOP_LEFT = 0;

    public static class Builder {
        public Builder setMediaAspectRatio(int ratio) { return this; }

        public Builder setAdChoicesPlacement(int placement) { return this; }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}

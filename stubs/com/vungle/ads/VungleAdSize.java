// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

public class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);
    public static final VungleAdSize MREC = new VungleAdSize(300, 250);

    public final int width, height;

    public VungleAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

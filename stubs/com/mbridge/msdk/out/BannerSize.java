// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.out;

public class BannerSize {
    public final int type, width, height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}

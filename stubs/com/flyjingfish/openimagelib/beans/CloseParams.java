// Stand-in for OpenImage's (com.flyjingfish.openimagelib) CloseParams: where the viewer's close button sits.
package com.flyjingfish.openimagelib.beans;

import android.widget.FrameLayout;

public class CloseParams {
    private FrameLayout.LayoutParams closeLayoutParams;

    public CloseParams setCloseLayoutParams(FrameLayout.LayoutParams closeLayoutParams) {
        this.closeLayoutParams = closeLayoutParams;
        return this;
    }

    public FrameLayout.LayoutParams getCloseLayoutParams() {
        return closeLayoutParams;
    }
}

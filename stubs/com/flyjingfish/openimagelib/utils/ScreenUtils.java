// Stand-in for OpenImage's (com.flyjingfish.openimagelib) ScreenUtils.
package com.flyjingfish.openimagelib.utils;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

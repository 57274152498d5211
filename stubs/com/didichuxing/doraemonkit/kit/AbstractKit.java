// Stand-in for DoKit's AbstractKit (com.didichuxing.doraemonkit.kit): the shape of a debug-panel entry.
package com.didichuxing.doraemonkit.kit;

import android.app.Activity;
import android.content.Context;

public abstract class AbstractKit {
    /** Drawable resource of the entry's icon. */
    public abstract int getIcon();

    /** String resource of the entry's name. */
    public abstract int getName();

    public abstract void onAppInit(Context context);

    /** Called when the entry is tapped; returns whether the tap was handled. */
    public abstract boolean onClickWithReturn(Activity activity);
}

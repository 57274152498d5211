// Stand-in for BlurView's (eightbitlab.com.blurview) RenderScriptBlur (pre-31 algorithm); carries no renderer.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}

// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class VungleAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;

    private VungleAds() {}

    /** Needs an app id; completes on the main thread. */
    public static void init(Context context, String appId, InitializationListener listener) {
        MAIN.post(() -> {
            // Only a null or empty app id fails here, and no network call is made, unlike the
            // SDK's initialization.
            if (appId == null || appId.isEmpty()) {
                listener.onError(new VungleError(VungleError.INVALID_PLACEMENT, "App id is empty"));
                return;
            }
            initialized = true;
            listener.onSuccess();
        });
    }

    public static boolean isInitialized() { return initialized; }

    /**
     * Returns a fixed string, where the SDK reports its own build's version.
     */
    public static String getSdkVersion() { return "7.4.0"; }

    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        MAIN.post(() -> {
            // The token is a random UUID made locally, not one produced by the SDK.
            if (initialized) callback.onBidTokenCollected("vungle-" + UUID.randomUUID());
            else callback.onBidTokenError("SDK not initialized");
        });
    }
}

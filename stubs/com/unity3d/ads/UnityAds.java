// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

/**
 * Entry point; the Kotlin code asks isInitialized() before it loads.
 */
public class UnityAds {
    public interface InitializationListener {
        void onInitialized(UnityAdsError error);
    }

    public interface TokenListener {
        void onTokenGenerated(String token);
    }

    static volatile boolean isInitialized;
    static volatile Boolean userConsent;
    static volatile Boolean userOptOut;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UnityAds() {}

    public static boolean isInitialized() { return isInitialized; }

    /** Initialisation needs a game id; it completes on the main thread. */
    public static void initialize(InitializationConfiguration config, InitializationListener listener) {
        MAIN.post(() -> {
            if (config.gameId == null || config.gameId.isEmpty()) {
                listener.onInitialized(new UnityAdsError("INVALID_ARGUMENT", "Game id is empty"));
                return;
            }
            isInitialized = true;
            listener.onInitialized(null);
        });
    }

    /** A bidding token exists only once the SDK is initialised. */
    public static void getToken(TokenConfiguration config, TokenListener listener) {
        MAIN.post(() -> listener.onTokenGenerated(isInitialized ? "unity-" + config.format + "-" + UUID.randomUUID() : null));
    }

    public static String getVersion() { return "4.12.0"; }

    public static void setUserConsent(boolean consent) { userConsent = consent; }

    public static void setUserOptOut(boolean optOut) { userOptOut = optOut; }

    static UnityAdsError loadError(String placementId, String adMarkup) {
        if (!isInitialized) return new UnityAdsError("NOT_INITIALIZED", "Unity Ads is not initialized");
        if (placementId == null || placementId.isEmpty()) return new UnityAdsError("INVALID_ARGUMENT", "Placement id is empty");
        if (adMarkup == null || adMarkup.isEmpty()) return new UnityAdsError("NO_FILL", "No ad markup to load");
        return null;
    }
}

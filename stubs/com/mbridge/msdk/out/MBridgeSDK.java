// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MBridgeSDK {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;
    private volatile String buyerUid = "";
    volatile Integer consentStatus;
    volatile Boolean doNotTrack;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Needs an app id and key; completes on the main thread. */
    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        MAIN.post(() -> {
            String appId = config.get("appId"), appKey = config.get("appKey");
            // Only empty values fail: any non-empty app id and key initialise, with no server
            // check as in the Mintegral SDK.
            if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                listener.onInitFail("appId or appKey is empty");
                return;
            }
            initialized = true;
            buyerUid = "mbridge-" + UUID.randomUUID();
            listener.onInitSuccess();
        });
    }

    boolean isInitialized() { return initialized; }

    public String buyerUid() { return buyerUid; }

    public void setConsentStatus(Context context, int status) { consentStatus = status; }

    public void setConsentStatus(Context context) { consentStatus = 1; }

    public void setDoNotTrackStatus(Context context, boolean status) { doNotTrack = status; }
}

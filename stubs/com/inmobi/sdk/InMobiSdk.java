// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin 10.x), which is not served here.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    static volatile LogLevel logLevel = LogLevel.NONE;
    static volatile JSONObject gdprConsent;

    private InMobiSdk() {}

    /** Needs an account id; completes on the main thread. */
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        MAIN.post(() -> {
            if (accountId == null || accountId.isEmpty()) {
                listener.onInitializationComplete(new Error("Account id is empty"));
                return;
            }
            initialized = true;
            listener.onInitializationComplete(null);
        });
    }

    public static boolean isSDKInitialized() { return initialized; }

    /** A bidding token exists only once the SDK is initialised. */
    public static String getToken(Map<String, String> extras, String keywords) {
        return initialized ? "inmobi-" + UUID.randomUUID() : null;
    }

    public static String getVersion() { return "10.8.0"; }

    public static void setLogLevel(LogLevel level) { logLevel = level; }

    public static void setPartnerGDPRConsent(JSONObject consent) { gdprConsent = consent; }
}

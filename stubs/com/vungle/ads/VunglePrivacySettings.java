// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

public class VunglePrivacySettings {
    static volatile Boolean gdprConsent;
    static volatile Boolean ccpaOptIn;

    private VunglePrivacySettings() {}

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) { gdprConsent = optIn; }

    public static void setCCPAStatus(boolean optIn) { ccpaOptIn = optIn; }
}

// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

public class AdSettings {
    public enum TestAdType {
        DEFAULT("DEFAULT"), IMG_16_9_LINK("IMG_16_9_LINK"), VIDEO_HD_16_9_46S_LINK("VID_HD_16_9_46S_LINK");

        private final String adTypeString;

        TestAdType(String adTypeString) { this.adTypeString = adTypeString; }

        public String getAdTypeString() { return adTypeString; }
    }

    private static volatile boolean testMode;
    private static volatile boolean debugBuild;
    private static volatile TestAdType testAdType = TestAdType.DEFAULT;

    private AdSettings() {}

    /**
     * The flag is only stored here, whereas in Audience Network, test mode makes loads serve test
     * ads.
     */
    public static void setTestMode(boolean enabled) { testMode = enabled; }

    public static void setDebugBuild(boolean enabled) { debugBuild = enabled; }

    public static TestAdType getTestAdType() { return testAdType; }
}

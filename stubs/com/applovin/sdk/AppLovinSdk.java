// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), whose published versions lack the members called here.
package com.applovin.sdk;

public class AppLovinSdk {
    public static final String VERSION = "13.2.0";
    public static final int VERSION_CODE = 13020000;

    private AppLovinSdk() {}
}

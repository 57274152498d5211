// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin 10.x), which is not served here.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}

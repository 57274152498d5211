// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) { this.adapterStatusMap = adapterStatusMap; }

    public Map<String, AdapterStatus> getAdapterStatusMap() { return adapterStatusMap; }
}

// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public class LoadConfiguration {
    final String placementId;
    final String adMarkup;

    private LoadConfiguration(String placementId, String adMarkup) {
        this.placementId = placementId;
        this.adMarkup = adMarkup;
    }

    public static class Builder {
        private final String placementId;
        private String adMarkup;

        public Builder(String placementId) { this.placementId = placementId; }

        public Builder withAdMarkup(String adMarkup) {
            this.adMarkup = adMarkup;
            return this;
        }

        public Builder withMediationInfo(MediationInfo info) { return this; }

        public LoadConfiguration build() { return new LoadConfiguration(placementId, adMarkup); }
    }
}

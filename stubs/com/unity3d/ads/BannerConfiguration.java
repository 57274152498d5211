// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public class BannerConfiguration {
    final String placementId;
    final BannerSize size;
    final BannerShowListener listener;
    final String adMarkup;

    private BannerConfiguration(String placementId, BannerSize size, BannerShowListener listener, String adMarkup) {
        this.placementId = placementId;
        this.size = size;
        this.listener = listener;
        this.adMarkup = adMarkup;
    }

    public static class Builder {
        private final String placementId;
        private final BannerSize size;
        private final BannerShowListener listener;
        private String adMarkup;

        public Builder(String placementId, BannerSize size, BannerShowListener listener) {
            this.placementId = placementId;
            this.size = size;
            this.listener = listener;
        }

        public Builder withAdMarkup(String adMarkup) {
            this.adMarkup = adMarkup;
            return this;
        }

        public Builder withMediationInfo(MediationInfo info) { return this; }

        public BannerConfiguration build() { return new BannerConfiguration(placementId, size, listener, adMarkup); }
    }
}

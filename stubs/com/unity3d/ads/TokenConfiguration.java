// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public class TokenConfiguration {
    final AdFormat format;

    private TokenConfiguration(AdFormat format) { this.format = format; }

    public static class Builder {
        private final AdFormat format;

        public Builder(AdFormat format) { this.format = format; }

        public Builder withMediationInfo(MediationInfo info) { return this; }

        public TokenConfiguration build() { return new TokenConfiguration(format); }
    }
}

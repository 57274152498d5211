// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public class InitializationConfiguration {
    final String gameId;
    final boolean testMode;

    private InitializationConfiguration(String gameId, boolean testMode) {
        this.gameId = gameId;
        this.testMode = testMode;
    }

    public static class Builder {
        private final String gameId;
        private boolean testMode;

        public Builder(String gameId) { this.gameId = gameId; }

        public Builder withTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder withMediationInfo(MediationInfo info) { return this; }

        public InitializationConfiguration build() { return new InitializationConfiguration(gameId, testMode); }
    }
}

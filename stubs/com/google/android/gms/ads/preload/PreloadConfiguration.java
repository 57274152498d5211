// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdRequest;

public class PreloadConfiguration {
    private final String adUnitId;
    private final int bufferSize;

    private PreloadConfiguration(String adUnitId, int bufferSize) {
        this.adUnitId = adUnitId;
        this.bufferSize = bufferSize;
    }

    public String getAdUnitId() { return adUnitId; }

    public int getBufferSize() { return bufferSize; }

    public static class Builder {
        private final String adUnitId;
        private int bufferSize = 2;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }

        public Builder setAdRequest(AdRequest request) { return this; }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public PreloadConfiguration build() { return new PreloadConfiguration(adUnitId, bufferSize); }
    }
}

// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

/** Load configuration built by each ad's buildLoadAdConfig(): a listener and the bid payload. */
public class LoadConfig<L> {
    final L listener;
    final String bid;

    LoadConfig(L listener, String bid) {
        this.listener = listener;
        this.bid = bid;
    }

    public static class Builder<L> {
        private L listener;
        private String bid;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public Builder<L> withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public Builder<L> withMediaCacheFlag(NativeAdBase.MediaCacheFlag flag) { return this; }

        public Builder<L> withPreloadedIconView(int width, int height) { return this; }

        public LoadConfig<L> build() { return new LoadConfig<>(listener, bid); }
    }
}

package io.cloudx.adapter.mintegral;

public final class R {
    public static final class raw {
        public static final int keep = 2131886086;
        private raw() {}
    }
}

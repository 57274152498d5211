/*
 * Provides a fixed set of ad formats as shared constants, each an anonymous CloudXAdFormat built
 * by one private factory.
 */
package io.cloudx.sdk

/** Represents the format of an ad. */
public interface CloudXAdFormat {

    public val name: String

    public companion object {
        @JvmStatic
        public val BANNER: CloudXAdFormat = of(name = "BANNER")
        @JvmStatic
        public val MREC: CloudXAdFormat = of(name = "MREC")
        @JvmStatic
        public val INTERSTITIAL: CloudXAdFormat = of(name = "INTERSTITIAL")
        @JvmStatic
        public val REWARDED: CloudXAdFormat = of(name = "REWARDED")
        @JvmStatic
        public val NATIVE: CloudXAdFormat = of(name = "NATIVE")

        /**
         * Each call yields a distinct anonymous object with no equals override, so formats compare
         * by identity, and toString returns the name.
         */
        private fun of(name: String) = object : CloudXAdFormat {
            override val name: String = name
            override fun toString(): String = name
        }
    }
}

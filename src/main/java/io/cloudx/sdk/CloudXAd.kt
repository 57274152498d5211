package io.cloudx.sdk

/** What the app learns about a loaded or shown ad. */
interface CloudXAd {
    val adFormat: CloudXAdFormat
    val adUnitId: String
    val placement: String?
    val networkName: String
    val networkPlacement: String?

    /** Revenue of one impression in USD. */
    val revenue: Double
    val nativeAd: CloudXNativeAd? get() = null
}

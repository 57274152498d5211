package com.jalvofen.panda.app.ad

/**
 * App ad formats. [typeName] is the Ad_Format field of the ad events; [retryInterval] (ms) is how
 * long a loaded ad is kept before it is dropped and loaded again (the networks' ad validity:
 * one hour, four hours for app-open ads).
 */
enum class AdType(val typeName: String, val retryInterval: Long) {
    INTERSTITIAL("Interstitial", 60 * 60_000L),
    REWARDED("Rewarded", 60 * 60_000L),
    APP_OPEN("AppOpen", 4 * 60 * 60_000L),
    NATIVE_AD("Native", 60 * 60_000L),
}

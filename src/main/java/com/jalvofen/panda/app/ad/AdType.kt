package com.jalvofen.panda.app.ad

/**
 * App ad formats. [typeName] is the Ad_Format field of the ad events.
 */
enum class AdType(val typeName: String) {
    INTERSTITIAL("Interstitial"),
    REWARDED("Rewarded"),
    APP_OPEN("AppOpen"),
    NATIVE_AD("Native"),
}

package com.jalvofen.panda.app.ad.manager

/**
 * Callbacks of one ad show. Each gets the ad unit id that was shown; [onAdFailedToShow] also gets
 * the error message. [onAdFailedOfReject] means a frequency rule refused the show.
 */
data class AdCallbacks(
    val onAdShowSuccess: (String) -> Unit = {},
    val onAdClosed: (String) -> Unit = {},
    val onAdClick: (String) -> Unit = {},
    val onAdFailedToShow: (String, String) -> Unit = { _, _ -> },
    val onAdFailedOfReject: () -> Unit = {},
)

package com.jalvofen.panda.app.ad.manager

/**
 * Analytics event names one ad manager reports. A null name means the event is not sent.
 */
data class AdFirebaseEvents(
    val loadSuccess: String,
    val loadFail: String,
    val showSuccess: String,
    val showFail: String,
    val showReject: String,
    val clicked: String,
    val closed: String,
    val requestSent: String? = null,
    val requestToCloseTime: String? = null,
)

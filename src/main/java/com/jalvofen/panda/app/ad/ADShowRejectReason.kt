package com.jalvofen.panda.app.ad

/**
 * Why an ad was not shown. [value] is the Reject_Reason field of the reject events.
 */
enum class ADShowRejectReason(val value: String) {
    /** Another non-splash interstitial was shown less than 30 s ago. */
    Freq_30s("Freq_30s"),
    /** The page or situation takes no ad (not a user action). */
    Freq_Page_No("Freq_Page_No"),
    /** The user is a member. */
    Freq_Vip("Freq_Vip"),
    /** The placement's cooling interval has not passed. */
    Freq_Cooling("Freq_Cooling"),
}

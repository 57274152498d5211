package com.jalvofen.panda.app.ad

/**
 * Ad placements. [value] is the Ad_Position field of the ad events.
 */
enum class AdPosition(val value: String) {
    ColdStart("ColdStart"),
    HotStart("HotStart"),
    Ocr("Ocr"),
    SolveBack("SolveBack"),
    FollowUpBack("FollowUpBack"),
    History("History"),
}

package io.cloudx.sdk.internal.tracker.winloss

/** Why a bid did not win (OpenRTB loss reason codes). */
enum class LossReason(val code: Int) {
    BID_WON(0),
    INTERNAL_ERROR(1),
    LOST_TO_HIGHER_BID(102),
}

/** The bid lifecycle steps reported to the win/loss endpoint. */
internal enum class BidLifecycleEvent(val pathSegment: String) {
    LOAD_SUCCESS("load"),
    RENDER_SUCCESS("render"),
    CLICK("click"),
    REWARD_EARNED("reward"),
    LOSS("loss"),
}

package com.jalvofen.panda.ui.detail.v9

/**
 * 答案遮罩（付费锁）是否展示的规则。
 */
object AnswerOcclusionPolicy {

    /**
     * VIP never sees the occlusion, nor does anyone while it is switched off. An occlusion already
     * on screen (restored state) stays. Otherwise the no-ads experiment locks by the free quota,
     * and the other users by the old occlusion rule.
     */
    fun shouldShow(
        isVip: Boolean,
        isThumbnailMode: Boolean,
        isNoAdsExperiment: Boolean,
        hasNoAdsFreeQuota: Boolean,
        isOcclusionEnabled: Boolean,
        isOldOcclusionLocked: Boolean,
    ): Boolean {
        if (isVip || !isOcclusionEnabled) return false
        if (isThumbnailMode) return true
        return if (isNoAdsExperiment) hasNoAdsFreeQuota else isOldOcclusionLocked
    }
}

package com.jalvofen.panda.app.ad

import com.blankj.utilcode.util.StringUtils
import com.jalvofen.panda.R

/**
 * Upgrade copy that depends on the ad mode: in the no-ads experiment a membership buys faster
 * answers, otherwise it removes ads.
 */
object AdModeCopy {

    val upgradeTitle: String
        get() = StringUtils.getString(
            if (AdGate.isNoAdsExperiment) R.string.upgrade_title_faster else R.string.upgrade_title_no_ads
        )

    val fasterAnswers: String
        get() = StringUtils.getString(
            if (AdGate.isNoAdsExperiment) R.string.upgrade_faster_answers else R.string.ad_free
        )

    val solveUpgrade: Int
        get() = if (AdGate.isNoAdsExperiment) R.string.solve_upgrade_faster else R.string.solve_upgrade_no_ads

    val membershipQuestion: Int
        get() = if (AdGate.isNoAdsExperiment) R.string.vip_membership_question_faster else R.string.vip_membership_question_no_ads

    val membershipDescription: Int
        get() = if (AdGate.isNoAdsExperiment) R.string.vip_membership_description_faster else R.string.vip_membership_description_no_ads
}

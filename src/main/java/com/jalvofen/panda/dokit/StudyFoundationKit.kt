/*
 * Adds a DoKit tool entry that opens StudyFoundationDebugActivity when clicked. Its icon and name
 * come from app resources.
 */
package com.jalvofen.panda.dokit

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.jalvofen.panda.R

/**
 * DoKit 入口：打开 [StudyFoundationDebugActivity]。
 */
class StudyFoundationKit : AbstractKit() {
    override fun getIcon(): Int = R.mipmap.ic_alert_aitutor_success

    override fun getName(): Int = R.string.dk_kit_study_foundation

    /**
     * No setup at app start; the kit acts only when clicked.
     */
    override fun onAppInit(context: Context?) = Unit

    override fun onClickWithReturn(activity: Activity): Boolean {
        activity.startActivity(Intent(activity, StudyFoundationDebugActivity::class.java))
        return true
    }
}

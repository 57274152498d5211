/*
 * Registers a DoraemonKit tool entry, with an icon and a name resource, that starts
 * StudySetQaActivity from the current activity when tapped.
 */
package com.jalvofen.panda.dokit

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.jalvofen.panda.R

/** Opens [StudySetQaActivity]. */
class StudySetQaKit : AbstractKit() {
    override fun getIcon(): Int = R.mipmap.ic_alert_aitutor_success

    @StringRes
    override fun getName(): Int = R.string.dk_kit_study_set_qa

    /**
     * No setup is done at app start.
     */
    override fun onAppInit(context: Context?) {}

    override fun onClickWithReturn(activity: Activity): Boolean {
        activity.startActivity(Intent(activity, StudySetQaActivity::class.java))
        return true
    }
}

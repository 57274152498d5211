/*
 * Registers a debug-toolkit entry with its name string and icon that opens
 * RemoteABTestChangeActivity from the current activity when clicked.
 */
package com.jalvofen.panda.dokit

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.jalvofen.panda.R

class RemoteABTestChangeKit : AbstractKit() {

    override fun getName(): Int =
        R.string.dk_kit_remote_ab_change

    /**
     * No setup is done at app start.
     */
    override fun onAppInit(context: Context?) {

    }

    override fun getIcon(): Int =
        R.mipmap.ic_alert_aitutor_success

    override fun onClickWithReturn(activity: Activity): Boolean {
        activity.startActivity(
            Intent(
                activity,
                RemoteABTestChangeActivity::class.java
            )
        )
        // Returning true reports the click as handled.
        return true
    }
}

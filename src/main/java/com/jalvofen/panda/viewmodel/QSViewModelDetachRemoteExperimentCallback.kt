/*
 * Reacts to the SDK's result for detaching the user from an experiment group and logs either way;
 * only a success deletes the group's save_group_ entry from the billingData preferences.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.listeners.QonversionExperimentAttachCallback

internal class QSViewModelDetachRemoteExperimentCallback : QonversionExperimentAttachCallback {

    /**
     * Both lateinit fields must be assigned before either callback fires, or reading them throws.
     */
    lateinit var viewModel: QSViewModel

    lateinit var groupId: String

    override fun onError(error: QonversionError) {
        LogUtils.debugInfo(
            viewModel.TAG,
            "将用户从实验分组分离 错误 groupId:${groupId} error: ${error}"
        )
    }

    override fun onSuccess() {
        Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")
            .remove("save_group_${groupId}")
        LogUtils.debugInfo(
            viewModel.TAG,
            "将用户从实验分组分离 成功,groupId:${groupId}"
        )
    }


}

/*
 * Receives the SDK's result for attaching the user to an experiment group: success logs and writes
 * value under key in the given preferences, failure only logs. All five lateinit fields must be
 * assigned before either method runs.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.listeners.QonversionExperimentAttachCallback

internal class QSViewModelSetRemoteExperimentCallback : QonversionExperimentAttachCallback {

    lateinit var viewModel: QSViewModel

    lateinit var groupId: String

    lateinit var preferences: MMKVGlobalPreferences

    lateinit var key: String

    lateinit var value: String

    override fun onError(error: QonversionError) {
        LogUtils.debugInfo(
            viewModel.TAG,
            "将实验分组直接传递给qonversion 错误 groupId:${groupId} error: ${error}"
        )
    }

    override fun onSuccess() {
        LogUtils.debugInfo(
            viewModel.TAG,
            "将实验分组直接传递给qonversion 成功,groupId:${groupId}"
        )
        // The write happens only after a confirmed attach.
        preferences.putString(key, value)
    }


}

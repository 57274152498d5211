package com.jalvofen.panda.ui.ocr

import android.util.Log
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbaseimpl.network.stateCallback.UpdateUiState
import com.jalvofen.panda.analytics.SNAnalytics

/**
 * Logs and reports the failure and posts CheckState.Error to checkCompleteResultState, so the
 * page can show it.
 */
val CheckQuestionCompleteErrorHandler: OcrViewModel.(AppException) -> Unit = { it: AppException ->
    Log.d("JetpackMvvm", "checkQuestionComplete: $it")
    SNAnalytics.solveFailWithUserConnect()


    // 出错
    checkCompleteResultState.value = OcrViewModel.CheckState.Error
    UpdateUiState<OcrViewModel.Status>(
        msg = OcrViewModel.Status.ORC_FAIL
    )

}

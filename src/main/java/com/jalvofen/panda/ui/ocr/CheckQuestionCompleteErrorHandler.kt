package com.jalvofen.panda.ui.ocr

import android.util.Log
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbaseimpl.network.stateCallback.UpdateUiState
import com.jalvofen.panda.analytics.SNAnalytics

/**
 * Logs and reports the failure but posts nothing to checkCompleteResultState, so observers get no
 * value on error.
 */
val CheckQuestionCompleteErrorHandler: (AppException) -> Unit = { it: AppException ->
    Log.d("JetpackMvvm", "checkQuestionComplete: $it")
    SNAnalytics.solveFailWithUserConnect()


    // 出错
    UpdateUiState<OcrViewModel.Status>(
        msg = OcrViewModel.Status.ORC_FAIL
    )

}

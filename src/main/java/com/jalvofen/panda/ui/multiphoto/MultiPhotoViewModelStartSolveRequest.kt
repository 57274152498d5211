/*
 * Starts a streamed solve by building the request, adding any uploaded CDN keys, copying this
 * model's scan and multi-photo settings into the solve view model, stamping the start time, and
 * then streaming and observing results.
 */
package com.jalvofen.panda.ui.multiphoto

import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3

internal fun MultiPhotoViewModel.startSolveRequest(
    questionId: String,
    answerId: String,
    curAnswerAIType: String,
    solveViewModel: AppResolveDetailViewModelV3,
    firstCropPath: String,
    cdnUrls: List<String>,
) {
    val requestBean = this.buildRequestBean(questionId, answerId, curAnswerAIType)
    // An empty list leaves multiPictureKey as buildRequestBean set it.
    if (cdnUrls.isNotEmpty()) {
        requestBean.multiPictureKey = cdnUrls
    }
    solveViewModel.fromScan = fromScan
    isMultipleMode?.let { solveViewModel.setIsMultipleMode(it) }
    ocrRequestStartTime = System.currentTimeMillis()
    solveViewModel.streamSolveV9Data(firstCropPath, null, requestBean)
    this.startObserveSolveEventsBase(solveViewModel, answerId)
}

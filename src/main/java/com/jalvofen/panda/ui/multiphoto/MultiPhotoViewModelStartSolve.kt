/*
 * Starts the streamed solve for a multi-photo question. It builds the request bean, attaches any
 * uploaded CDN links, and passes the scan-origin and multiple-mode flags to the solve view model.
 * It then records the start time, launches the stream, and begins observing solve events for
 * answerId.
 */
package com.jalvofen.panda.ui.multiphoto

import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3
import com.jalvofen.panda.ui.detail.v9.SolveV9RequestBean

/**
 * 启动解题请求。构造 SolveV9RequestBean 并启动流式解题，
 * 然后转入 [startObserveSolveEventsBase] 监听解题事件。
 */
internal fun MultiPhotoViewModel.startSolveWithPhotos(
    questionId: String,
    answerId: String,
    curAnswerAIType: String,
    solveViewModel: AppResolveDetailViewModelV3,
    firstCropPath: String,
    cdnUrls: List<String>,
) {
    val requestBean = buildRequestBean(questionId, answerId, curAnswerAIType)
    // With no CDN links, multiPictureKey keeps whatever buildRequestBean set.
    if (cdnUrls.isNotEmpty()) {
        requestBean.multiPictureKey = cdnUrls
    }

    solveViewModel.fromScan = fromScan
    // A null isMultipleMode leaves the solve view model's setting untouched.
    isMultipleMode?.let { solveViewModel.setIsMultipleMode(it) }

    // The timestamp is taken just before the stream starts.
    ocrRequestStartTime = System.currentTimeMillis()
    solveViewModel.streamSolveV9Data(
        imagePath = firstCropPath,
        questionText = null,
        requestBean = requestBean,
    )

    startObserveSolveEventsBase(solveViewModel, answerId)
}

/*
 * Turns banner and push taps into navigation, picking a target screen from the message type and
 * request status, or opening a fullscreen annotation viewer from a banner payload. Solved
 * questions open a detail screen, whose kind depends on StreamConfig.isUseStream, while other
 * statuses and aitutor messages open MainActivity at a tab index. Stream detail screens are
 * started from a coroutine that switches to the main thread first. A tap made while a stream
 * detail screen is already in front opens nothing.
 */
package com.jalvofen.panda.app.service

import android.app.Activity
import android.content.Context

import com.jalvofen.panda.config.StreamConfig
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.bean.RefreshReason
import com.jalvofen.panda.ui.detail.SolveyDetailActivity
import com.jalvofen.panda.ui.detail.SolveyStreamDetailActivityV2
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationFullscreenActivity
import com.jalvofen.panda.ui.main.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PushNavigationHandler {
    /**
     * context may not be an activity; then activity is null and the detail routes fall back to
     * MainActivity.start(context, 1). A messageType outside the listed cases matches no branch, so
     * no navigation happens.
     */
    fun handleClickEvent(context: Context, message: JPushMessageBean, reason: RefreshReason? = null) {
        val activity = context as? Activity

        when {
            message.extras.messageType == CustomMessageType.solve.value ||
                message.extras.messageType == CustomMessageType.refreshData.value -> {
                // Only SUCCESS opens a question; any other status, for example FAIL, lands on
                // MainActivity tab 1.
                if (message.extras.requestStatus == SolvedProblemStatus.SUCCESS.value) {
                    if (!StreamConfig.isUseStream) {
                        activity?.let {
                            SolveyDetailActivity.toSolveyDetailActivity(it, message.extras.questionId, "push")
                        } ?: MainActivity.start(context, 1)
                    } else {
                        // If a stream detail screen is already in front, the tap returns here, so
                        // no second detail screen is stacked on top.
                        if (activity is SolveyStreamDetailActivityV2 || activity is SolveyStreamDetailActivityV9) {
                            return
                        }
                        val isV9 = activity is SolveyStreamDetailActivityV9
                        // The coroutine switches to the main thread before starting an activity,
                        // because activity starts must run on the main thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            withContext(Dispatchers.Main) {
                                activity?.let {
                                    if (isV9) {
                                        SolveyStreamDetailActivityV9.launchFromHistory(it, message.extras.questionId)
                                    } else {
                                        SolveyStreamDetailActivityV2.toSolveyStreamDetailActivity(it, message.extras.questionId, "push")
                                    }
                                } ?: MainActivity.start(context, 1)
                            }
                        }
                    }
                } else {
                    MainActivity.start(context, 1)
                }
            }
            // Aitutor pushes always open MainActivity tab 2, whatever their requestStatus.
            message.extras.messageType == CustomMessageType.aitutor.value -> {
                MainActivity.start(context, 2)
            }
        }
    }

    /**
     * Same rules as the stream branch of handleClickEvent, but the activity is never null, so
     * there is no MainActivity fallback.
     */
    fun openQuestionFromVideoBanner(activity: Activity, message: JPushMessageBean) {
        if (activity is SolveyStreamDetailActivityV2 || activity is SolveyStreamDetailActivityV9) return
        val isV9 = activity is SolveyStreamDetailActivityV9
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                if (isV9) {
                    SolveyStreamDetailActivityV9.launchFromHistory(activity, message.extras.questionId)
                } else {
                    SolveyStreamDetailActivityV2.toSolveyStreamDetailActivity(activity, message.extras.questionId, "push")
                }
            }
        }
    }

    /**
     * Starts the viewer directly from the payload fields; the quota checks are done by the caller
     * in PushBannerPresenter before this runs.
     */
    fun openVisualAnnotationFromBanner(activity: Activity, payload: VisualAnnotationBannerPayload) {
        activity.startActivity(
            VisualAnnotationFullscreenActivity.createIntent(
                activity,
                payload.imagePath,
                payload.annotationsJson,
                payload.questionId,
                payload.answerId,
                payload.initialAnnotationId,
            ),
        )
    }
}

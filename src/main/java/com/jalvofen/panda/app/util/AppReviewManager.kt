/*
 * Runs the Play in-app review in two asynchronous steps. First it requests review info. Then, only
 * if the given context is an Activity, it launches the review flow with that info. On success it
 * records a flag through CacheUtil, logs two analytics events, marks AppOpenAdHotStartHandler and
 * calls success. Failures go to error. The review manager is built from the same context the first
 * time it is needed.
 */
package com.jalvofen.panda.app.util

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler

class AppReviewManager(private val context: Context) {

    /**
     * Lazy, so ReviewManagerFactory.create runs only on the first launchReviewFlow call, and one
     * instance is reused after that.
     */
    private val reviewManagerLazy: Lazy<ReviewManager> = lazy { createReviewManager(this) }

    private fun getReviewManager(): ReviewManager = reviewManagerLazy.value

    fun launchReviewFlow(success: () -> Unit, error: (Exception) -> Unit) {
        // The request completes later on a listener. Neither callback runs before this method
        // returns.
        getReviewManager().requestReviewFlow().addOnCompleteListener { task: Task<ReviewInfo> ->
            handleReviewTask(this, error, success, task)
        }
    }

    companion object {
        private fun handleReviewTask(
            manager: AppReviewManager,
            error: (Exception) -> Unit,
            success: () -> Unit,
            task: Task<ReviewInfo>
        ) {
            if (task.isSuccessful) {
                val reviewInfo = task.result
                // Launching the flow needs an Activity. An application or service context reports
                // an IllegalStateException through error instead.
                if (manager.context is Activity) {
                    val flow = manager.getReviewManager().launchReviewFlow(manager.context, reviewInfo)
                    flow.addOnCompleteListener { reviewFlowTask: Task<Void> ->
                        handleReviewFlowResult(success, error, reviewFlowTask)
                    }
                } else {
                    error(IllegalStateException("Context used is not an Activity."))
                }
            } else {
                val exception: Exception? = task.exception
                // If the task failed but carries no exception, neither success nor error is
                // called.
                exception?.let { error(it) }
            }
        }

        private fun handleReviewFlowResult(
            success: () -> Unit,
            error: (Exception) -> Unit,
            reviewFlowTask: Task<Void>
        ) {
            if (reviewFlowTask.isSuccessful) {
                CacheUtil.setCallGPReviewApi(true)
                FirebaseLogger.logEvent("Rate_Inapp_Popup")
                FirebaseLogger.logEvent("Rate_Inapp_submitted")
                // Runs before success(), so the handler is marked before the caller's callback
                // does anything.
                AppOpenAdHotStartHandler.setSkipNextShow("谷歌好评弹窗")
                success()
            } else {
                val exception: Exception? = reviewFlowTask.exception
                // As in the first step, a failure with no exception calls neither callback.
                exception?.let { error(it) }
            }
        }

        private fun createReviewManager(manager: AppReviewManager): ReviewManager {
            return ReviewManagerFactory.create(manager.context)
        }
    }
}

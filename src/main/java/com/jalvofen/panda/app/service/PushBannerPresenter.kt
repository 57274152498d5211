/*
 * Shows in-app top banners over whichever activity App.mCurrentActivity holds at call time, all
 * built from one shared Alerter layout whose title, content and icon views are filled in before
 * show(). Each show method follows the same path: check its gates, build the alert on the current
 * activity, attach a click listener that hands off to PushNavigationHandler, then log an exposure
 * event. With no current activity the banner is skipped. Exceptions thrown while building or
 * showing are caught, so a failed banner does not propagate to the caller. Quota gates are checked
 * again at tap time because quota state can change between showing a banner and tapping it.
 */
package com.jalvofen.panda.app.service

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.quota.FreeSolveQuotaManager
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.bean.RefreshReason
import com.jalvofen.panda.ui.detail.v9.ChartFullscreenActivity
import com.jalvofen.panda.ui.detail.v9.SolveyStreamDetailActivityV9
import com.jalvofen.panda.ui.detail.v9.media.ImageGalleryFullscreenActivity
import com.jalvofen.panda.ui.detail.v9.media.QuestionVideoFullscreenActivity
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationFullscreenActivity
import com.jalvofen.panda.ui.main.MainActivity
import com.tapadoo.alerter.Alerter

object PushBannerPresenter {
    fun showAppAlert(message: JPushMessageBean) {
        // Only solve and aitutor pushes get this banner; any other messageType, such as
        // refreshData, returns before any UI work.
        if (!setOf(CustomMessageType.solve.value, CustomMessageType.aitutor.value).contains(message.extras.messageType)) return
        // A message with an empty title or empty content would give a blank alert, so it is
        // dropped.
        if (message.title.isEmpty() || message.content.isEmpty()) return

        // The icon depends only on the message, so it is resolved before the current activity is
        // looked up.
        val iconRes = resolveAlertIcon(message)
        // The current activity is read once into ctx, so the alert, its views and its click
        // listener all bind to the same instance.
        App.mCurrentActivity?.let { ctx ->
            try {
                Alerter.create(ctx, R.layout.layout_app_alert)
                    .setBackgroundColorRes(R.color.transparent)
                    .enableClickAnimation(false)
                    .apply {
                        // layoutContainer holds the inflated custom layout; the null-safe lookups
                        // mean a missing view id leaves that field unset instead of throwing.
                        layoutContainer?.apply {
                            findViewById<TextView>(R.id.title)?.text = message.title
                            findViewById<TextView>(R.id.content)?.text = message.content
                            findViewById<ImageView>(R.id.icon)?.setImageResource(iconRes)
                        }
                    }
                    .enableSwipeToDismiss()
                    .setOnClickListener(View.OnClickListener { view -> onAnswerFinishPushClick(message, view) })
                    .show()
                // Exposure is logged only when create and show() complete without throwing.
                FirebaseLogger.logEvent("Answer_Finish_Push_Show", mapOf("question_id" to message.extras.questionId))
            } catch (e: Exception) {
                // The error text is cut to 150 characters before logging; an exception with a null
                // message logs nothing.
                e.message?.take(150)?.let {
                    FirebaseLogger.logEvent("in_app_alerter_err", mapOf("err_msg" to it))
                }
            }
        }
    }

    /**
     * Unlike showAppAlert, the text comes from fixed string resources rather than the push, and
     * the icon is hidden; the message is kept only for the click handler.
     */
    fun showChemistryBanner(message: JPushMessageBean) {
        App.mCurrentActivity?.let { ctx ->
            try {
                Alerter.create(ctx, R.layout.layout_app_alert)
                    .setBackgroundColorRes(R.color.transparent)
                    .enableClickAnimation(false)
                    .apply {
                        layoutContainer?.apply {
                            findViewById<TextView>(R.id.title)?.text = "\uD83E\uDDEC ${ctx.getString(R.string.push_chem_banner_title)}"
                            findViewById<TextView>(R.id.content)?.text = ctx.getString(R.string.push_chem_banner_subtitle)
                            findViewById<ImageView>(R.id.icon)?.visibility = View.GONE
                        }
                    }
                    .enableSwipeToDismiss()
                    .setOnClickListener(View.OnClickListener { view -> onChemistryBannerClick(message, view) })
                    .show()
            } catch (e: Exception) {
                // Failures here are only printed, not sent to analytics.
                e.printStackTrace()
            }
        }
    }

    /**
     * Declared suspend, so callers must run it from a coroutine; the readiness check runs before
     * any UI work.
     */
    suspend fun showQuestionVideoBannerIfReady(message: JPushMessageBean) {
        val questionId = message.extras.questionId
        // Nothing is shown until the repository reports the video for this question as ready.
        if (!JPushSolveDataRepository.isQuestionVideoReady(questionId)) return
        // Suppressed while a fullscreen video, gallery, annotation or chart screen is in front, so
        // the banner never covers it.
        if (!isNotInFullscreenMedia()) return
        App.mCurrentActivity?.let { ctx ->
            try {
                Alerter.create(ctx, R.layout.layout_app_alert)
                    .setBackgroundColorRes(R.color.transparent)
                    .enableClickAnimation(false)
                    .apply {
                        layoutContainer?.apply {
                            findViewById<TextView>(R.id.title)?.text = "✅️ ${ctx.getString(R.string.video_success_banner_title)}"
                            findViewById<TextView>(R.id.content)?.text = ctx.getString(R.string.video_success_banner_subtitle)
                            findViewById<ImageView>(R.id.icon)?.visibility = View.GONE
                        }
                    }
                    .enableSwipeToDismiss()
                    .setOnClickListener(View.OnClickListener { view -> onVideoBannerClick(ctx, message, view) })
                    .show()
                FirebaseLogger.logEvent("video_success_banner_expose", mapOf("questionId" to message.extras.questionId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Two quota gates run before showing: a check on the question id, then the detail screen's own
     * annotation quota when that screen is current.
     */
    fun showVisualAnnotationBanner(payload: VisualAnnotationBannerPayload) {
        if (FreeSolveQuotaManager.shouldLock(payload.questionId)) return
        App.mCurrentActivity?.let { ctx ->
            if (ctx is SolveyStreamDetailActivityV9 && ctx.isAnnotationBlockedByQuota()) return@let
            try {
                Alerter.create(ctx, R.layout.layout_app_alert)
                    .setBackgroundColorRes(R.color.transparent)
                    .enableClickAnimation(false)
                    .apply {
                        layoutContainer?.apply {
                            findViewById<TextView>(R.id.title)?.text = "✅️ ${ctx.getString(R.string.annotation_banner_title)}"
                            findViewById<TextView>(R.id.content)?.text = ctx.getString(R.string.annotation_banner_desc)
                            findViewById<ImageView>(R.id.icon)?.visibility = View.GONE
                        }
                    }
                    .enableSwipeToDismiss()
                    .setOnClickListener(View.OnClickListener { view -> onAnnotationBannerClick(payload, ctx, view) })
                    .show()
                FirebaseLogger.logEvent("annotation_success_banner_expose", mapOf("questionId" to payload.questionId, "answerId" to payload.answerId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The chemistry banner appears only when MainActivity is in front and the refresh reason
     * equals CHEMISTRY_DRAWING; every other combination is ignored.
     */
    fun handleRefreshReason(message: JPushMessageBean) {
        if (App.mCurrentActivity is MainActivity && message.extras.refreshReason == RefreshReason.CHEMISTRY_DRAWING.value) {
            showChemistryBanner(message)
        }
    }

    /**
     * view.context is the activity hosting the alert, so navigation starts from that screen.
     */
    private fun onAnswerFinishPushClick(bean: JPushMessageBean, view: View) {
        PushNavigationHandler.handleClickEvent(view.context, bean)
        FirebaseLogger.logEvent("Answer_Finish_Push_Click", mapOf("question_id" to bean.extras.questionId))
    }

    private fun onVideoBannerClick(activity: Activity, bean: JPushMessageBean, view: View) {
        PushNavigationHandler.openQuestionFromVideoBanner(activity, bean)
        FirebaseLogger.logEvent("video_success_banner_click", mapOf("questionId" to bean.extras.questionId))
    }

    /**
     * Repeats both gates from showVisualAnnotationBanner; if either now blocks, the tap does
     * nothing and no click event is logged.
     */
    private fun onAnnotationBannerClick(payload: VisualAnnotationBannerPayload, activity: Activity, view: View) {
        if (FreeSolveQuotaManager.shouldLock(payload.questionId)) return
        if (activity is SolveyStreamDetailActivityV9 && activity.isAnnotationBlockedByQuota()) return
        PushNavigationHandler.openVisualAnnotationFromBanner(activity, payload)
        FirebaseLogger.logEvent("annotation_success_banner_click", mapOf("questionId" to payload.questionId, "answerId" to payload.answerId))
    }

    /**
     * Goes through the same click routing as other push alerts, passing CHEMISTRY_DRAWING as the
     * reason.
     */
    private fun onChemistryBannerClick(bean: JPushMessageBean, view: View) {
        PushNavigationHandler.handleClickEvent(view.context, bean, RefreshReason.CHEMISTRY_DRAWING)
    }

    /**
     * For solve messages the icon follows requestStatus: SUCCESS and FAIL each have their own
     * icon, and any other status gets the unsolved icon. Aitutor and any other type fall back to
     * the aitutor icon.
     */
    private fun resolveAlertIcon(message: JPushMessageBean): Int = when (message.extras.messageType) {
        CustomMessageType.solve.value -> when (message.extras.requestStatus) {
            SolvedProblemStatus.SUCCESS.value -> R.mipmap.ic_alert_solvi_success
            SolvedProblemStatus.FAIL.value -> R.mipmap.ic_alert_solvi_fail
            else -> R.mipmap.ic_alert_solvi_unsolved
        }
        CustomMessageType.aitutor.value -> R.mipmap.ic_alert_aitutor_success
        else -> R.mipmap.ic_alert_aitutor_success
    }

    /**
     * True when the current activity is none of the four fullscreen media screens; a null current
     * activity also counts as not fullscreen.
     */
    private fun isNotInFullscreenMedia(): Boolean {
        val ctx = App.mCurrentActivity
        return ctx !is QuestionVideoFullscreenActivity &&
            ctx !is ImageGalleryFullscreenActivity &&
            ctx !is VisualAnnotationFullscreenActivity &&
            ctx !is ChartFullscreenActivity
    }
}

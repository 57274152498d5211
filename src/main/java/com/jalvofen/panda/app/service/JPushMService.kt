/*
 * Handles JPush custom and notification messages. onMessage parses the JSON payload with a Gson
 * that uses AnswerDeserializer for Answer, then branches on extras.messageType. Tuling and aitutor
 * messages are posted on LiveEventBus. Solve messages update the stored problem and are posted
 * according to their status. Solve and aitutor messages also show an in-app Alerter banner, and
 * tapping it or an opened notification opens a MainActivity tab or the detail page. onCreate must
 * build the repository before messages arrive, and onDestroy cancels pending database coroutines.
 */
package com.jalvofen.panda.app.service

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.Answer
import com.jalvofen.panda.data.model.bean.AnswerDeserializer
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.SolveyDetailActivity
import com.jalvofen.panda.ui.main.MainActivity
import com.tapadoo.alerter.Alerter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JPushMService : JPushMessageService() {

    /**
     * Assigned in onCreate; update reads it, so it must not run before onCreate.
     */
    private lateinit var repository: SolveyRepository
    private val gson: Gson = GsonBuilder().disableHtmlEscaping()
        .registerTypeAdapter(Answer::class.java, AnswerDeserializer()).create()

    /**
     * Parent of every coroutine launched by update, so cancelling it in onDestroy stops pending
     * database writes.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreate() {
        super.onCreate()
        val database = AppDatabase.getDatabase()
        val dao = database.solvedProblemDao()
        this.repository = SolveyRepository(dao)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    /**
     * A null message body is skipped. A messageType matching no branch is parsed and then dropped.
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        LogUtils.debugInfo("JPushMService customMessage: $customMessage")
        customMessage.message?.let {
            val message = gson.fromJson(it, JPushMessageBean::class.java)
            when (val messageType = message.extras.messageType) {
                CustomMessageType.tuling.value -> {
                    // For tuling this call returns early, because tuling is not in the shown set.
                    // Only the bus post has an effect.
                    showAppAlert(message)
                    postToLiveEventBus(PUSH_TULIN_KEY, message)
                }
                CustomMessageType.solve.value -> {
                    showAppAlert(message)
                    handleSolveMessageType(message)
                }
                CustomMessageType.aitutor.value -> {
                    showAppAlert(message)
                    postToLiveEventBus(PUSH_AITUTOR_KEY, message)
                }
            }
        }
    }

    /**
     * Every opened notification leads to MainActivity with 0, whatever its content. A null context
     * does nothing.
     */
    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage?) {
        context?.let {
            MainActivity.start(it, 0)
        }
    }

    /**
     * Shows a banner only for solve or aitutor messages whose title and content are both
     * non-empty. Nothing is shown while App.mCurrentActivity is null.
     */
    fun showAppAlert(message: JPushMessageBean) {
        val showMessageTypes =
            setOf(CustomMessageType.solve.value, CustomMessageType.aitutor.value)
        if (message.extras.messageType !in showMessageTypes ||
            message.title.isEmpty() || message.content.isEmpty()
        ) {
            return
        }
        var alert:Alerter? = null
        val iconResource = getIconResource(message)
        App.mCurrentActivity?.let { activity ->
                alert = Alerter.create(activity, R.layout.layout_app_alert)
            // Title, content and icon are filled only if the custom layout contains views with
            // those ids. Missing views are skipped.
            alert?.let { alertSure ->
                    alertSure.setBackgroundColorRes(R.color.transparent)
                    alertSure.layoutContainer?.let { layoutContainer ->
                        layoutContainer.findViewById<TextView>(R.id.title)?.let { titleTextView ->
                            titleTextView.text = message.title
                        }
                        layoutContainer.findViewById<TextView>(R.id.content)?.let { contentTextView ->
                            contentTextView.text = message.content
                        }
                        layoutContainer.findViewById<ImageView>(R.id.icon)?.let { iconImageView ->
                            iconImageView.setImageResource(iconResource)
                        }
                    }
                alertSure.enableSwipeToDismiss()
                    alertSure.setOnClickListener {
                        // The current activity serves as both the context and the activity for
                        // navigation.
                        handleClickEvent(activity, message, activity)
                    }
                alertSure.show()
            }
        }
    }

    /**
     * Example: solve with SUCCESS gives the success icon, and solve with FAIL gives the fail icon.
     * Solve with any other status, REFUND included, gives the unsolved icon. Every non-solve type
     * gives the aitutor icon.
     */
    private fun getIconResource(message: JPushMessageBean):Int {
        return if (message.extras.messageType == CustomMessageType.solve.value) {
            when (message.extras.requestStatus) {
                SolvedProblemStatus.SUCCESS.value -> {
                    R.mipmap.ic_alert_solvi_success
                }
                SolvedProblemStatus.FAIL.value -> {
                    R.mipmap.ic_alert_solvi_fail
                }
                else -> {
                    R.mipmap.ic_alert_solvi_unsolved
                }
            }
        }
        else if (message.extras.messageType == CustomMessageType.aitutor.value) {
            R.mipmap.ic_alert_aitutor_success
        }
        else {
            R.mipmap.ic_alert_aitutor_success
        }
    }

    /**
     * A successful solve opens the detail page for its questionId with source "push". Any other
     * solve status opens MainActivity with 1, and aitutor opens it with 2. Other types do nothing.
     */
    private fun handleClickEvent(context: Context, message: JPushMessageBean, activity: Activity) {
        if (message.extras.messageType == CustomMessageType.solve.value) {
            if (message.extras.requestStatus == SolvedProblemStatus.SUCCESS.value) {
                SolveyDetailActivity.toSolveyDetailActivity(activity,
                    message.extras.questionId, "push")
            } else {
                MainActivity.start(context, 1)
            }
        }
        else if (message.extras.messageType == CustomMessageType.aitutor.value) {
            MainActivity.start(context, 2)
        }
    }

    /**
     * update is launched but not awaited, so the bus posts may reach observers before the database
     * write finishes.
     */
    private fun handleSolveMessageType(message: JPushMessageBean) {
        update(message)
        if (message.extras.requestStatus == SolvedProblemStatus.SUCCESS.value) {
            postToLiveEventBus(PUSH_SOLVE_SUCCESS_KEY, message)
        } else if (message.extras.requestStatus == SolvedProblemStatus.FAIL.value ||
            message.extras.requestStatus == SolvedProblemStatus.REFUND.value) {
            postToLiveEventBus(PUSH_SOLVE_FAIL_KEY, message)
            SNAnalytics.solveFailWithGPTTimeOut()
        }
    }

    private fun postToLiveEventBus(eventKey: String, message: JPushMessageBean) {
        // Observers registered for eventKey with JPushMessageBean receive the message.
        LiveEventBus.get(eventKey, JPushMessageBean::class.java).post(message)
    }

    private fun update(message: JPushMessageBean) {
        scope.launch {
            // If no local record has this questionId, the lookup yields null and nothing is
            // written. Otherwise the record's answer is replaced with the pushed steps and its
            // status with the pushed status, then saved.
            repository.getByQuestionId(message.extras.questionId)?.apply {
                answer = message.extras.answer.steps
                status = message.extras.requestStatus
            }?.also {
                repository.update(it)
            }
        }
    }
}

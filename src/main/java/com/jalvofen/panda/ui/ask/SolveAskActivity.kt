/*
 * Shows a follow-up chat screen for one question. It checks the incoming AskIntentData, hands it
 * to SolveAskViewModel, and adds one inflated view per message to a vertical layout as the view
 * model's conversation list grows. Streaming replies arrive as MessageUiEvent values on
 * messageUpdateFlow. Each event is routed to a server bubble found by message timestamp through
 * the viewHolders map, which moves the bubble through pending, streaming, done, interrupted or
 * error display and switches the send/stop button and the quick-action buttons. When a reply ends,
 * its rendered height is stored through the view model so a later render can fix the bubble's
 * height up front. Back actions for users who are not CacheUtil.isPlusUser go through an
 * interstitial ad before the page finishes.
 */
package com.jalvofen.panda.ui.ask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieDrawable
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.ADShowRejectReason
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.helper.InterstitialFollowUpBackAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.TeXView
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.data.model.bean.AskMsgStatus
import com.jalvofen.panda.data.model.bean.MessageUiEvent
import com.jalvofen.panda.data.model.entity.ConversationWithMessages
import com.jalvofen.panda.data.model.entity.ProblemMessage
import com.jalvofen.panda.data.model.entity.ProblemMsgCommand
import com.jalvofen.panda.data.model.entity.ProblemMsgType
import com.jalvofen.panda.databinding.ActivitySolveAskBinding
import com.jalvofen.panda.ui.view.FennevanInputView
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 说明：追问
 */
@Suppress("DEPRECATION")
class SolveAskActivity : BaseActivity<SolveAskViewModel, ActivitySolveAskBinding>() {
    /**
     * Number of messages, counted across all conversations flattened in order, that already have a
     * view in layoutMsg; renderConversations only inflates messages at positions from this index
     * onward.
     */
    private var renderedCount = 0
    /**
     * Reload button of the server message that was last when rendered; it is hidden when a newer
     * last server message is added or when the user sends a new query, so at most one of these
     * buttons is left visible by this code.
     */
    private var lastActionView: View? = null

    /**
     * Entry point and the fromType values compared against askData.fromType in initView and
     * setupInput.
     */
    companion object{
        const val ASK_CONTENT = "askContent"

        /**
         * 流启动
         */
        const val FROM_SOLVE = 0

        /**
         * 历史记录
         */
        const val FROM_HISTORY = 1

        const val LOG_TAG = "追问"

        /**
         * Passes askData under ASK_CONTENT; initView reads it back with getParcelableExtra and
         * finishes at once if it is missing or lacks questionId or answerId.
         */
        fun start(context: Context, askData: AskIntentData) {
            val intent = Intent(context, SolveAskActivity::class.java).apply {
                putExtra(ASK_CONTENT, askData)
            }
            context.startActivity(intent)
        }
    }
    // 维护每个消息时间戳到 ViewHolder 的映射
    private val viewHolders = mutableMapOf<Long, ServerMessageViewHolder>()
    // 是否允许自动滚动（默认开启）
    private var autoScrollEnabled = true

    /**
     * 页面加载时间
     * */
    private var pageStartTime = System.currentTimeMillis()
    /**
     * 请求开始时间
     * */
    private var requestStartTime = -1L
    /**
     * 是否已记录首 token 时间
     * */
    private var firstTokenLogged = false
    /**
     * 是否已记录最后 token 时间
     * */
    private var lastTokenLogged = false
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used by dispatchTouchEvent to measure how
     * far the finger has travelled since.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Set once the finger moves beyond touchSlop during one gesture; reset on every ACTION_DOWN
     * and ACTION_UP.
     */
    private var touchMoved = false
    /**
     * Radius, as 10.getDp(), that a gesture must exceed from its down point before it counts as a
     * drag and not a tap.
     */
    private val touchSlop = 10.getDp()
    /**
     * Bottom system bar inset in pixels, filled in by the window insets listener in initView and
     * added to every bottom padding set on layoutSendAsk.
     */
    private var bottomInset = 0
    /**
     * Makes the usage record in the send callback happen at most once per activity instance,
     * however many queries are sent from history.
     */
    private var followupUsageRecorded = false

    /**
     * 创建、缓存所有对话
     * */
    fun renderConversations(conversations: List<ConversationWithMessages>) {
        // 合并所有对话的消息
        val allMessages = mutableListOf<ProblemMessage>()
        // Flattens the messages of every conversation in list order, so positions stay comparable
        // with renderedCount between calls.
        for (conv in conversations) {
            allMessages.addAll(conv.messages)
        }
        // 只处理新加的消息
        if (allMessages.size <= renderedCount) return
        for (i in renderedCount until allMessages.size) {
            val message = allMessages[i]
            val isLast = i == allMessages.size - 1
            addMessageView(message, isLast)
        }
        // Recorded after the loop so a later call skips every message added here.
        renderedCount = allMessages.size
        // 自动滚动到底部
        mDatabind.layoutScrollAsk.post { mDatabind.layoutScrollAsk.fullScroll(ScrollView.FOCUS_DOWN) }
    }

    /**
     * 存储消息视图高度
     * */
    fun updateMessageViewLength(message: ProblemMessage){
        // Looks the bubble up by timestamp first; if the map has no entry, only the last child of
        // layoutMsg is checked, matched through the timestamp tag set when the server view was
        // inflated. A message whose view is neither mapped nor last is skipped.
        var serverViewHolder = viewHolders[message.timestamp]
        if (serverViewHolder == null) {
            val childCount = mDatabind.layoutMsg.childCount
            val lastIndex = childCount - 1
            if (lastIndex >= 0) {
                val lastChild = mDatabind.layoutMsg.getChildAt(lastIndex)
                if (lastChild.tag == message.timestamp.toString()) {
                    serverViewHolder = ServerMessageViewHolder(lastChild)
                    viewHolders[message.timestamp] = serverViewHolder
                }
            }
        }
        
        // Height logged here may still be zero, since the layout pass may not have run yet; the
        // listener below reads it again later.
        LogUtils.debugInfo(LOG_TAG, "收到Done事件，messageId=${message.id}, height=${serverViewHolder?.serverMsgView?.height}")
        // 监听渲染完成后存储高度，防止数值为空
        serverViewHolder?.serverLayout?.let { serverLayout ->
            serverLayout.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                // Runs on the next layout pass, reads the bubble's height once, stores it only
                // when positive, and unregisters itself, so each call to this method stores at
                // most one value.
                override fun onGlobalLayout() {
                    // 获取布局后的高度
                    val height = serverViewHolder!!.serverMsgView.height
                    LogUtils.debugInfo(LOG_TAG, "更新消息高度: messageId=${message.id}, height=$height")
                    if(height > 0){
                        // 更新消息高度
                        mViewModel.updateMessageViewLength(message.id, height)
                    }
                    // 移除监听器（只需要执行一次）
                    serverLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * 解析、添加消息
     * */
    fun addMessageView(message: ProblemMessage, isLast: Boolean) {
        // Chooses the layout by message type: step messages get a TeX step view, user-side types
        // share a plain text bubble, server messages get the full bubble with status, retry,
        // reload and feedback controls, and any other type only logs.
        val inflater = LayoutInflater.from(this)
        when (ProblemMsgType.fromValue(message.msgType)) {
            ProblemMsgType.StepMsg -> {
                val view = inflater.inflate(
                    R.layout.item_ask_step,
                    mDatabind.layoutMsg,
                    false
                )
                val webStep = view.findViewById<TeXView>(R.id.webAskStep)
                val placeholderView = view.findViewById<View>(R.id.placeholderView)
                // Step content is rendered in full at once, with no streaming phase.
                webStep.refreshAllContent(message.content)
                mDatabind.layoutMsg.addView(view)
                // Treats a stored length as usable only when it is non-null and not -1. For
                // example, viewLength 480 fixes the placeholder at 480 px, while null or -1 leaves
                // the height free and records it after typing completes.
                val isCollapsed = with(message.viewLength != null) {
                    this && (message.viewLength != -1)
                }
                // 只有当计算过高度的时候，设置高度
                if (isCollapsed) {
                    // For steps the stored length is applied to placeholderView, while the value
                    // recorded below is measured from webStep itself.
                    val params = placeholderView.layoutParams
                    params.height =
                        message.viewLength!!
                    placeholderView.layoutParams = params
                }
                // 设置请求滚动到底部的监听器
                webStep.setOnRequestScrollToBottomListener(object :
                    TeXView.OnRequestScrollToBottomListener {
                    // Scrolls only while autoScrollEnabled is set, so a user who has scrolled up
                    // is not pulled back down by content growth.
                    override fun onRequestScrollToBottom() {
                        // 内容溢出时滚动到底部
                        if (autoScrollEnabled) {
                            mDatabind.layoutScrollAsk.fullScroll(ScrollView.FOCUS_DOWN)
                        }
                    }
                })
                // 存储渲染后，实际数值为空时，重新存储
                if(!isCollapsed){
                    // 添加打字动画回调
                    webStep.setTypingListener(object : TeXView.TypingListener {
                        // Height is read only after the typing animation ends and a further layout
                        // pass runs, so the stored value reflects the fully drawn step.
                        override fun onTypingComplete() {
                            webStep.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // 获取布局后的高度
                                    val height = webStep.height
                                    LogUtils.debugInfo(LOG_TAG, "当前step没有高度，重新监听更新消息高度: messageId=${message.id}, height=$height")
                                    if(height > 0){
                                        mViewModel.updateMessageViewLength(message.id, height)
                                    }
                                    // 移除监听器（只需要执行一次）
                                    webStep.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            })
                        }
                    })
                }
            }
            // These four types all show the user's text in the same bubble, with no status or
            // action controls.
            ProblemMsgType.InputMsg,
            ProblemMsgType.FastExplainMsg,
            ProblemMsgType.FastWrongStepMsg,
            ProblemMsgType.FollowExplainStep -> {
                val view = inflater.inflate(
                    R.layout.item_ask_user,
                    mDatabind.layoutMsg,
                    false
                )
                view.findViewById<TextView>(R.id.tvAskUserMsg).text = message.content
                mDatabind.layoutMsg.addView(view)
            }
            ProblemMsgType.ServerMsg -> {
                val view = inflater.inflate(
                    R.layout.item_ask_server,
                    mDatabind.layoutMsg,
                    false
                )
                // The tag lets appendServerContent, showDoneState, showErrorState and
                // updateMessageViewLength find this view as the last child when the map has no
                // holder for the timestamp.
                view.tag = message.timestamp.toString()
                val serverViewHolder =
                    ServerMessageViewHolder(view)
                mDatabind.layoutMsg.addView(view)
                viewHolders[message.timestamp] = serverViewHolder
                // Applies the persisted status so that a bubble restored from history shows
                // content, while one still waiting shows the loading animation.
                updateServerMessageStatus(serverViewHolder, message.localStatus)
                // 标记使用默认渲染
                serverViewHolder.serverMsgView.setIsNormalText(true)
                // 是否已有存储的高度
                val isCollapsed = with(message.viewLength != null) {
                    // Same rule as for steps: a non-null length other than -1 means a height was
                    // stored earlier and is applied to the bubble directly.
                    this && (message.viewLength != -1)
                }

                if(isCollapsed){
                    val params = serverViewHolder.serverMsgView.layoutParams
                    params.height = message.viewLength!!
                    serverViewHolder.serverMsgView.layoutParams = params
                    val pos = message.viewLength
                }

                // 设置请求滚动到底部的监听器
                serverViewHolder.serverMsgView.setOnRequestScrollToBottomListener(object :
                    TeXView.OnRequestScrollToBottomListener {
                    // Same auto-scroll rule as the step view.
                    override fun onRequestScrollToBottom() {
                        // 内容溢出时滚动到底部
                        if (autoScrollEnabled) {
                            mDatabind.layoutScrollAsk.fullScroll(ScrollView.FOCUS_DOWN)
                        }
                    }
                })
                // Only finished or interrupted messages are filled from stored content here;
                // pending or streaming bubbles stay empty until appendServerContent feeds them
                // chunks.
                if(message.localStatus == AskMsgStatus.Done.status || message.localStatus == AskMsgStatus.Interrupted.status){
                    serverViewHolder.serverMsgView.refreshAllContent(message.content)
                    // 存储渲染后，实际数值为空时，重新存储
                    if(!isCollapsed){
                        // 添加打字动画回调
                        serverViewHolder.serverMsgView.setTypingListener(object : TeXView.TypingListener {
                            // Because the TypingListener is set only when no length is stored, a
                            // bubble that already has one is never measured again here.
                            override fun onTypingComplete() {
                                LogUtils.debugInfo(LOG_TAG, "当前没有高度，重新监听: setTypingListener ${message.id}, height=${serverViewHolder.serverMsgView.height}")
                                serverViewHolder.serverMsgView.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        // 获取布局后的高度
                                        val height = serverViewHolder.serverMsgView.height
                                        LogUtils.debugInfo(LOG_TAG, "当前没有高度，setTypingListener 重新监听更新消息高度: messageId=${message.id}, height=$height")
                                        if(height > 0) {
                                            mViewModel.updateMessageViewLength(message.id, height)
                                        }
                                        // 移除监听器（只需要执行一次）
                                        serverViewHolder.serverMsgView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    }
                                })
                            }
                        })
                    }
                }
                // 重试按钮点击
                serverViewHolder.retryLayout.setOnClickListener {
                    // 阻止流中点击
                    if(mViewModel.isSolveStreaming){
                        return@setOnClickListener
                    }
                    // 重新发送追问请求
                    mViewModel.sendFollowUpRequest(message.timestamp)
                    // After asking the view model to resend for this timestamp, the bubble is put
                    // back into Pending at once; clicks while the view model reports
                    // isSolveStreaming are ignored.
                    updateServerMessageStatus(serverViewHolder, AskMsgStatus.Pending.status)
                    FirebaseLogger.logEvent(
                        "Followup_page_Conver_Reload", buildMessageEventParams(
                            message
                        )
                    )
                }
                // 最后一条消息展示出重新生成按钮
                if (isLast) {
                    // Makes this bubble the only one with a reload button by hiding the one shown
                    // before it.
                    serverViewHolder.reloadView.visibility = View.VISIBLE
                    lastActionView?.visibility = View.GONE
                    lastActionView = serverViewHolder.reloadView
                    serverViewHolder.reloadView.setOnClickListener {
                        // Reload hands the timestamp to the view model to add a new pending reply.
                        mViewModel.addAssistantMessagePending(message.timestamp)
                        FirebaseLogger.logEvent(
                            "Followup_page_Conver_Refresh", buildMessageEventParams(
                                message
                            )
                        )
                    }
                } else {
                    // Earlier server messages get no reload button.
                    serverViewHolder.reloadView.visibility = View.GONE
                }
                // 上次流式响应的消息已完成（包括过程中被打断的情况），展示出点赞，点踩和复制按钮
                serverViewHolder.feedbackGroup.visibility = when (message.localStatus == AskMsgStatus.Done.status || message.localStatus == AskMsgStatus.Interrupted.status) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }
                
                // 加载点赞点踩的状态
                when (message.feedback) {
                    // Stored feedback uses 1 for like, 0 for dislike, and null or -1 for none; the
                    // button that was not chosen is hidden.
                    1 -> {
                        // 点赞选中状态
                        serverViewHolder.goodView.setBackgroundResource(R.mipmap.ic_feedback_good_select)
                        serverViewHolder.badView.visibility = View.INVISIBLE
                    }
                    0 -> {
                        // 点踩选中状态
                        serverViewHolder.badView.setBackgroundResource(R.mipmap.ic_feedback_bad_select)
                        serverViewHolder.goodView.visibility = View.INVISIBLE
                    }
                    null, -1 -> {
                        // 默认状态，两个按钮都显示
                        serverViewHolder.goodView.visibility = View.VISIBLE
                        serverViewHolder.badView.visibility = View.VISIBLE
                    }
                }
                // 再次同步点赞点踩的状态
                when (message.feedback) {
                    // This block runs after the one above, so for 1 or 0 the unchosen button ends
                    // up GONE and takes no space; for null or -1 it changes nothing.
                    1 -> {
                        // 点赞选中状态
                        serverViewHolder.goodView.setBackgroundResource(R.mipmap.ic_feedback_good_select)
                        serverViewHolder.badView.visibility = View.GONE
                    }

                    0 -> {
                        // 点踩选中状态
                        serverViewHolder.badView.setBackgroundResource(R.mipmap.ic_feedback_bad_select)
                        serverViewHolder.goodView.visibility = View.GONE
                    }
                }
                // 添加点赞点击监听器 - 只执行点赞逻辑
                serverViewHolder.goodView.setOnClickListener {
                    // Acts only when the message's feedback is not already a like. There is no
                    // code path that clears a choice, and the dislike button is hidden once like
                    // is chosen.
                    if (message.feedback != 1) {
                        // 设置点赞
                        mViewModel.setMessageFeedback(message,1)
                        // 更新UI
                        serverViewHolder.goodView.setBackgroundResource(R.mipmap.ic_feedback_good_select)
                        serverViewHolder.badView.visibility = View.GONE
                        // 显示Firebase埋点
                        FirebaseLogger.logEvent(
                            "Followup_page_Conver_Like", buildMessageEventParams(
                                message
                            )
                        )
                    }
                }
                // 添加点踩点击监听器 - 只执行点踩逻辑
                serverViewHolder.badView.setOnClickListener {
                    // Mirror of the like handler: records 0, hides the like button and marks
                    // dislike as selected.
                    if (message.feedback != 0) {
                        // 点踩选中状态
                        mViewModel.setMessageFeedback(message,0)
                        serverViewHolder.goodView.visibility = View.GONE
                        serverViewHolder.badView.setBackgroundResource(R.mipmap.ic_feedback_bad_select)
                        // 显示Firebase埋点
                        FirebaseLogger.logEvent(
                            "Followup_page_Conver_Dislike", buildMessageEventParams(
                                message
                            )
                        )
                    }
                }
                // 添加复制按钮点击监听器
                serverViewHolder.copyView.setOnClickListener {
                    val content = message.content
                    val maxCopyLength = 100000
                    // Caps the copied text at 100000 characters; for example, a 150000-character
                    // reply copies characters 0 to 99999.
                    val textToCopy = if (content.length > maxCopyLength) content.substring(0, maxCopyLength) else content
                    ClipboardUtils.copyText(textToCopy)
                    ToastUtils.showShort(R.string.copy_text)
                    // 显示Firebase埋点
                    FirebaseLogger.logEvent(
                        "Followup_page_Conver_Copy", buildMessageEventParams(
                            message
                        )
                    )
                }
            }
            else -> {
                // Logs the role, not the type, for message types that have no layout here.
                LogUtils.debugInfo(LOG_TAG, "未知类型：${message.role}")
            }
        }
    }

    /**
     * 处理流式响应的增量文本，更新对应的消息视图。
     *
     * 当服务器流式返回文本时，该方法负责：
     * 1. 将增量文本追加到对应的消息气泡中
     * 2. 将消息状态更新为"流式响应中"
     *
     * @param timestamp 消息的唯一标识，用于定位需要更新的消息视图
     * @param content 从服务器收到的增量文本片段
     */
    fun appendServerContent(timestamp: Long, content: String) {
        // Same lookup as in updateMessageViewLength: map first, then the last child matched by
        // timestamp tag; if neither matches, the chunk is dropped.
        var serverViewHolder = viewHolders[timestamp]
        if (serverViewHolder == null) {
            val childCount = mDatabind.layoutMsg.childCount
            val lastIndex = childCount - 1
            if (lastIndex >= 0) {
                val lastChild = mDatabind.layoutMsg.getChildAt(lastIndex)
                if (lastChild.tag == timestamp.toString()) {
                    serverViewHolder = ServerMessageViewHolder(lastChild)
                    viewHolders[timestamp] = serverViewHolder
                }
            }
        }
        // 追加内容: the view shows what it is given in place of what it had, so it gets the reply so
        // far; the first piece of a stream (a retry's too) starts it afresh.
        val shown = if (serverViewHolder?.status == AskMsgStatus.Streaming.status) serverViewHolder.serverMsgView.getContentText() else ""
        // Example: the first chunk "Hel" arrives with a status other than Streaming, so "Hel" is
        // shown and the status becomes Streaming; the next chunk "lo" is joined to the view's
        // current text to show "Hello".
        serverViewHolder?.serverMsgView?.appendContent(shown + content)
        // The status switch and its visibility changes run only on the first chunk of a stream,
        // not once per chunk.
        if(serverViewHolder?.status != AskMsgStatus.Streaming.status){
            // 更新状态为流式响应中
            serverViewHolder?.status = AskMsgStatus.Streaming.status
            serverViewHolder?.let { updateServerMessageStatus(it, AskMsgStatus.Streaming.status) }
        }
    }

    /**
     * 根据消息状态更新 UI 展示。
     *
     * 不同状态下的展示逻辑：
     * - 等待中(Pending)：展示加载动画
     * - 流式响应中(Streaming)：展示消息内容
     * - 已完成(Done)/已中断(Interrupted)：展示消息内容和复制按钮
     * - 错误(Error)：展示错误提示
     *
     * @param serverViewHolder 需要更新的服务端消息视图持有者
     * @param status 当前消息状态值
     */
    fun updateServerMessageStatus(serverViewHolder: ServerMessageViewHolder, status: Int) {
        // This method only changes visibility and animation. It never writes holder.status, so
        // callers that rely on that field, such as appendServerContent, set it themselves.
        LogUtils.debugInfo(LOG_TAG, "更新当前服务器消息状态: $status")
        when (status) {
            AskMsgStatus.Pending.status -> {
                // 等待中...... 展示加载动画
                serverViewHolder.serverMsgView.visibility = View.GONE
                serverViewHolder.errorLayout.visibility = View.GONE
                serverViewHolder.loadingView.visibility = View.VISIBLE
                if (serverViewHolder.loadingView.animation == null) {
                    // Loads the Lottie asset only when the view reports no animation, then starts
                    // playback with infinite repeats.
                    serverViewHolder.loadingView.setAnimation("lottie/ask_message_loading.json")
                }
                serverViewHolder.loadingView.playAnimation()
                serverViewHolder.loadingView.repeatCount = LottieDrawable.INFINITE
                serverViewHolder.feedbackGroup.visibility = View.GONE
            }

            AskMsgStatus.Streaming.status -> {
                // 流式响应中 展示消息内容
                serverViewHolder.feedbackGroup.visibility = View.GONE // 流式中隐藏复制点赞
                serverViewHolder.serverMsgView.visibility = View.VISIBLE
                serverViewHolder.loadingView.visibility = View.GONE
                if (serverViewHolder.loadingView.animation != null) {
                    serverViewHolder.loadingView.cancelAnimation()
                }
                serverViewHolder.errorLayout.visibility = View.GONE
            }

            // Done and Interrupted share one display: content plus feedback controls, with loading
            // stopped.
            AskMsgStatus.Interrupted.status,
            AskMsgStatus.Done.status -> {
                // 已完成/已中断 展示消息内容
                serverViewHolder.feedbackGroup.visibility = View.VISIBLE
                serverViewHolder.serverMsgView.visibility = View.VISIBLE
                serverViewHolder.errorLayout.visibility = View.GONE
                serverViewHolder.loadingView.visibility = View.GONE
                if (serverViewHolder.loadingView.animation != null) {
                    serverViewHolder.loadingView.cancelAnimation()
                }
            }

            AskMsgStatus.Error.status -> {
                // 错误 提示
                serverViewHolder.feedbackGroup.visibility = View.GONE
                serverViewHolder.serverMsgView.visibility = View.GONE
                serverViewHolder.errorLayout.visibility = View.VISIBLE
                serverViewHolder.loadingView.visibility = View.GONE
                if (serverViewHolder.loadingView.animation != null) {
                    // The error state pauses the loading animation, while Streaming, Done and
                    // Interrupted cancel it.
                    serverViewHolder.loadingView.pauseAnimation()
                }
            }
            else -> {
                LogUtils.debugInfo(LOG_TAG, "消息状态未知：$status")
            }
        }
    }

    /**
     * 将服务器消息标记为已完成，显示点赞、点踩和复制按钮
     */
    fun showDoneState(timestamp: Long) {
        // 上次流式响应的消息已完成（包括过程中被打断的情况），展示出点赞，点踩和复制按钮
        var serverViewHolder = viewHolders[timestamp]
        // Same map-then-last-child lookup; if nothing matches, only the log below runs.
        if (serverViewHolder == null) {
            val childCount = mDatabind.layoutMsg.childCount
            val lastIndex = childCount - 1
            if (lastIndex >= 0) {
                val lastChild = mDatabind.layoutMsg.getChildAt(lastIndex)
                if (lastChild.tag == timestamp.toString()) {
                    serverViewHolder = ServerMessageViewHolder(lastChild)
                    viewHolders[timestamp] = serverViewHolder
                }
            }
        }
        LogUtils.debugInfo(LOG_TAG, "显示服务器消息的评价按钮 timestamp: $timestamp,serverViewHolder:${serverViewHolder?.retryView?.visibility}")
        serverViewHolder?.status = AskMsgStatus.Done.status
        serverViewHolder?.status = AskMsgStatus.Done.status
        // Records this bubble's reload button as the current action view without changing its
        // visibility, so the next send hides it.
        serverViewHolder?.let { lastActionView = it.reloadView }
        // 显示复制点赞
        serverViewHolder?.feedbackGroup?.visibility = View.VISIBLE
        // 隐藏加载动画
        serverViewHolder?.loadingView?.visibility = View.GONE
    }

    fun showErrorState(timestamp: Long){
        // Same lookup as showDoneState; after the status field is set, the error display comes
        // from updateServerMessageStatus.
        var serverViewHolder = viewHolders[timestamp]
        if (serverViewHolder == null) {
            val childCount = mDatabind.layoutMsg.childCount
            val lastIndex = childCount - 1
            if (lastIndex >= 0) {
                val lastChild = mDatabind.layoutMsg.getChildAt(lastIndex)
                if (lastChild.tag == timestamp.toString()) {
                    serverViewHolder = ServerMessageViewHolder(lastChild)
                    viewHolders[timestamp] = serverViewHolder
                }
            }
        }
        LogUtils.debugInfo(LOG_TAG, "显示错误按钮 timestamp: $timestamp,serverViewHolder:${serverViewHolder?.retryView?.visibility}")
        serverViewHolder?.status = AskMsgStatus.Error.status
        serverViewHolder?.status = AskMsgStatus.Error.status
        serverViewHolder?.let { updateServerMessageStatus(it, AskMsgStatus.Error.status) }
    }

    /**
     * 禁用快捷功能（内容解释和错误步骤）的函数
     * 当请求开始时调用此函数，按钮显示为灰色并不可点击
     */
    fun disableFastActions() {
        // 显示快捷功能区域
        mDatabind.layoutBottomFast.visibility = View.VISIBLE
        
        // 灰色边框
        val disabledStrokeColor = "#CCCCCC".toColorInt()
        // Both disabled and enabled looks keep the same fill color; only the stroke color and
        // alpha differ.
        val whiteBackgroundColor = ContextCompat.getColor(this@SolveAskActivity, R.color.color_bg_primary)
        
        // 禁用并设置找错步骤按钮
        val wrongBuilder = mDatabind.layoutWrong.shapeDrawableBuilder
        wrongBuilder.setSolidColor(whiteBackgroundColor)
        wrongBuilder.setStrokeColor(disabledStrokeColor)
        wrongBuilder.intoBackground()
        mDatabind.layoutWrong.isEnabled = false
        // Disabled buttons are greyed to 30% opacity and set not enabled, which the click handlers
        // in setupFastActions also check.
        mDatabind.layoutWrong.alpha = 0.3f
        wrongBuilder.intoBackground()
        
        // 禁用并设置内容解释按钮
        val explainBuilder = mDatabind.layoutExplain.shapeDrawableBuilder
        explainBuilder.setSolidColor(whiteBackgroundColor)
        explainBuilder.setStrokeColor(disabledStrokeColor)
        // This always makes layoutBottomFast visible, which is why the StartRequest handler calls
        // it only when the region is already shown.
        mDatabind.layoutExplain.isEnabled = false
        mDatabind.layoutExplain.alpha = 0.3f
        explainBuilder.intoBackground()
    }

    /**
     * 启用快捷功能（内容解释和错误步骤）的函数
     * 当请求完成或失败时调用此函数，按钮恢复正常状态
     */
    fun enableFastActions() {
        // 显示快捷功能区域
        mDatabind.layoutBottomFast.visibility = View.VISIBLE
        
        // 蓝色边框
        val normalStrokeColor = "#97C9FF".toColorInt()
        // Enabling also makes layoutBottomFast visible; in the event handlers it is only called
        // for step follow-ups.
        val whiteBackgroundColor = ContextCompat.getColor(this@SolveAskActivity, R.color.color_bg_primary)
        
        // 启用并设置找错步骤按钮
        val wrongBuilder = mDatabind.layoutWrong.shapeDrawableBuilder
        wrongBuilder.setSolidColor(whiteBackgroundColor)
        wrongBuilder.setStrokeColor(normalStrokeColor)
        wrongBuilder.intoBackground()
        mDatabind.layoutWrong.isEnabled = true
        mDatabind.layoutWrong.alpha = 1f
        wrongBuilder.intoBackground()
        
        // 启用并设置内容解释按钮
        val explainBuilder = mDatabind.layoutExplain.shapeDrawableBuilder
        explainBuilder.setSolidColor(whiteBackgroundColor)
        explainBuilder.setStrokeColor(normalStrokeColor)
        mDatabind.layoutExplain.isEnabled = true
        mDatabind.layoutExplain.alpha = 1f
        explainBuilder.intoBackground()
    }
    
    /**
     * 构建消息相关的Firebase埋点事件参数
     * @param message 消息对象，用于获取对话时间
     * @return 包含question_id、answerId、answerPosition、message_id和conversation_id的参数映射
     */
    fun buildMessageEventParams(message: ProblemMessage): Map<String, Any> {
        // 从ViewModel中获取所有对话
        val conversations = mViewModel.conversationsData.value
        // 根据消息的conversationId查找对应的会话
        val conversation = conversations?.find { it.conversation.id == message.conversationId }
        
        // conversation_id carries the matched conversation's conversationTime, or an empty string
        // when no conversation in conversationsData has the message's conversationId; message_id
        // is the view model prefix followed by the timestamp.
        return mapOf(
            "question_id" to mViewModel.askData.questionId,
            "answerId" to mViewModel.askData.answerId,
            "answerPosition" to mViewModel.askData.answerPosition,
            "message_id" to mViewModel.MESSAGE_ID_PREFIX + message.timestamp,
            "conversation_id" to (conversation?.conversation?.conversationTime ?: "")
        )
    }
    
    /**
     * 构建会话相关的Firebase埋点事件参数
     * @return 包含question_id、answerId和answerPosition的参数映射
     */
    fun buildBaseEventParams(): Map<String, Any> {
        // Returns a mutable map, but the callers shown here only pass it to FirebaseLogger.
        return mutableMapOf(
            "question_id" to mViewModel.askData.questionId,
            "answerId" to mViewModel.askData.answerId,
            "answerPosition" to mViewModel.askData.answerPosition,
        )
    }

    /**
     * Connects the input view to the keyboard, the lock state and the view model. Send adds the
     * query to the latest conversation and switches the right button to STOP. Stop interrupts
     * streaming and resets the button. The keyboard and voice-panel listeners keep the bottom
     * padding and the scroll position matched to what covers the screen.
     */
    fun setupInput() {
        val questionId = mViewModel.askData.questionId
        
        // 监听软键盘高度变化
        KeyboardUtils.registerSoftInputChangedListener(getWindow()) { height ->
            LogUtils.debugInfo("监听软键盘隐藏显示：height：$height")
            // 当软键盘显示时，确保语音面板高度和键盘一致
            if (height > 0) {
                // Only positive heights are copied, so hiding the keyboard leaves the voice panel
                // at the last keyboard height.
                mDatabind.fennevanInputView.setVoicePanelHeight(height)
            }
            // 非语音面板显示时，根据键盘高度调整垂直间距，保护滚动区域在可视空间内
            if (!mDatabind.fennevanInputView.isVoicePanelVisible()) {
                // Bottom padding is 8 when the keyboard is up and 24 when it is down, converted
                // with getDp and then increased by bottomInset; for example, with the keyboard
                // hidden and bottomInset 48, the padding is 24.getDp() + 48 pixels.
                val topDp = 8
                val keyboardDp = 8
                val bottomDp = if (height > 0) keyboardDp else 24
                mDatabind.layoutSendAsk.setPadding(0, topDp.getDp(), 0, bottomDp.getDp() + bottomInset)
            }
            // Posted so the scroll runs after the padding change has been laid out.
            mDatabind.layoutScrollAsk.post { mDatabind.layoutScrollAsk.fullScroll(ScrollView.FOCUS_DOWN) }
        }
        // The KeyboardUtils helpers come from the blankj utility library and act on this window.
        KeyboardUtils.fixAndroidBug5497(getWindow())
        KeyboardUtils.fixSoftInputLeaks(getWindow())
        KeyboardUtils.clickBlankArea2HideSoftInput()
        
        // 设置questionId到输入组件
        mDatabind.fennevanInputView.setQuestionId(questionId)

        // 1.先获取本地锁定标记
        val isLocalFollowupLocked = mViewModel.askData.isFollowupLocked
        // 2.两者只要有一个为true，就判定为免费用户（显示锁定）
        val isFree = isLocalFollowupLocked || ThirdPartyModelUsageTracker.shouldLockFollowup(questionId)
        // Locked when either the intent's isFollowupLocked flag or the usage tracker says so; a
        // locked input routes its lock icon to the purchase page instead of sending.
        mDatabind.fennevanInputView.setLocked(isFree)

        // 设置发送点击回调
        mDatabind.fennevanInputView.setOnSendClick { query ->
            if (query.isNotEmpty()) {
                // Only follow-ups opened from history record usage, and only on the first
                // non-empty send.
                if (mViewModel.askData.fromType == FROM_HISTORY && !followupUsageRecorded) {
                    ThirdPartyModelUsageTracker.recordFollowupUsage(questionId, ThirdPartyModelUsageTracker.FOLLOWUP_PURCHASE_CONFIG)
                    followupUsageRecorded = true
                }
                // Messages are added to the latest conversation's id, which may be null; empty
                // queries are ignored before this point.
                mViewModel.addNonStepMessagesToLastConversation(query, mViewModel.latestConversation?.id)
                mDatabind.fennevanInputView.clearText()
                // The previous reply's reload button is hidden once a new query is sent.
                lastActionView?.visibility = View.GONE
                if (mViewModel.askData.isStep) {
                    // For step follow-ups the quick actions are disabled until the reply ends, and
                    // the StreamDone, StreamError and StreamInterrupted handlers enable them
                    // again.
                    disableFastActions()
                }
                // 切换为停止按钮，避免再次点击发送
                mDatabind.fennevanInputView.setRightButtonState(FennevanInputView.RightButtonState.STOP)
                // 显示Firebase埋点
                FirebaseLogger.logEvent("Answer_Followup_Bottom_send", buildBaseEventParams())
            }
        }
        
        // 设置停止按钮点击回调
        mDatabind.fennevanInputView.setOnStopClick {
            // 不重置输入框状态，只重置按钮状态
            mViewModel.interruptCurrentStreaming()
            // 消息追加成功的话，后续会回调StreamInterrupted，这里逻辑进行冗余兜底
            mDatabind.fennevanInputView.resetButtonToAutoState()
        }
        
        // 设置锁定状态的锁图标点击回调
        mDatabind.fennevanInputView.setOnLockedClick {
            // Opens the purchase page with the source "ask_page_ask".
            VipBuyMoreAIActivity.start(this@SolveAskActivity, "ask_page_ask", true)
        }

        // 监听语音面板显示/隐藏变化
        mDatabind.fennevanInputView.setOnVoicePanelVisibilityChanged { isVisible, panelHeight ->
            if (isVisible) {
                // 软键盘切到语音面板时：底部占位改为固定 8dp（不再因键盘高度调整）
                mDatabind.layoutSendAsk.setPadding(0, 8.getDp(), 0, 8.getDp() + bottomInset)
            } else {
                // 从语音面板回到键盘/收起键盘场景：底部设置固定 24dp
                val topDp = 8
                val bottomDp = 24
                // Whichever way the voice panel changes, the bottom padding is a fixed 8 or 24
                // plus bottomInset, not the keyboard height.
                mDatabind.layoutSendAsk.setPadding(0, topDp.getDp(), 0, bottomDp.getDp() + bottomInset)
            }
            mDatabind.layoutScrollAsk.post { mDatabind.layoutScrollAsk.fullScroll(ScrollView.FOCUS_DOWN) }
        }

        // 将输入的文字框框设置为焦点
        if(!mViewModel.askData.isStep){
            // The keyboard pops up on its own only for non-step follow-ups with an unlocked input;
            // it is posted so the edit text is attached first.
            if (!isFree) {
                mDatabind.fennevanInputView.editTextView.post {
                    // 自动弹出键盘
                    mDatabind.fennevanInputView.showKeyboard()
                }
            }
        }
    }
    
    /**
     * Sets up the page in a fixed order: the intent data is checked and stored on the view model
     * before anything reads mViewModel.askData, then insets, the conversation observer and the
     * event collector are attached, history is loaded, the entry path picks what to send first,
     * and finally input, quick actions and back handling are wired.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 获取参数
        val askData = intent.getParcelableExtra<AskIntentData>(ASK_CONTENT)
        
        // 检查参数是否出错，当前没参数或缺少必要参数则显示错误信息并退出页面
        if (askData == null ||
            TextUtils.isEmpty(askData.questionId) ||
            TextUtils.isEmpty(askData.answerId)) {
            // A missing payload, or an empty questionId or answerId, shows a retry toast and
            // closes the page without any further setup.
            ToastUtils.showShort(StringUtils.getString(R.string.try_again))
            finish()
            return
        }
        
        // 将askData保存到ViewModel中
        mViewModel.askData = askData
        // Runs right after askData is assigned.
        onAskDataSet()

        FirebaseLogger.logEvent("Followup_Page", buildBaseEventParams())

        // Stores the bottom system bar inset and returns the insets as received, so other views
        // still see them.
        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.layoutCore) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            bottomInset = bars.bottom
            insets
        }
        // Asks for a fresh insets pass so bottomInset is filled before the first padding change.
        ViewCompat.requestApplyInsets(mDatabind.layoutCore)

        // 初始化监听数据变化
        mViewModel.conversationsData.observe(this) { conversations ->
            // 使用统一的插入消息方法展示消息列表
            renderConversations(conversations)
        }

        // Collected in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch {
            // 监听消息相关事件
            mViewModel.messageUpdateFlow.collect { event ->
                // 增量内容事件过于频繁，不打印
                if (!event.javaClass.name.contains("AppendContent")) {
                    LogUtils.debugInfo(LOG_TAG, "局部更新的Flow：${event.javaClass.name}")
                }
                when (event) {
                    is MessageUiEvent.StartRequest -> {
                        // 请求开始时禁用快捷功能
                        // 阻止追问，显示停止按钮
                        mDatabind.fennevanInputView.setRightButtonState(FennevanInputView.RightButtonState.STOP)
                        // Disabled only when the quick-action region is already showing, since
                        // disableFastActions would otherwise make a hidden region visible.
                        if(mDatabind.layoutBottomFast.visibility == View.VISIBLE){
                            disableFastActions()
                        }
                        
                        // 使用统一方法构建Firebase埋点参数
                        val params = buildMessageEventParams(event.message)
                        
                        // 记录发送
                        FirebaseLogger.logEvent("Followup_send", params)
                        // 重置请求开始时间和token标志
                        requestStartTime = System.currentTimeMillis()
                        // Resetting these flags lets each request log its first and last token
                        // times once.
                        firstTokenLogged = false
                        lastTokenLogged = false
                    }

                    is MessageUiEvent.AppendContent -> {
                        appendServerContent(event.message.timestamp, event.contentChunk)
                        
                        // 记录首 token 时间（只记录一次）
                        if (!firstTokenLogged) {
                            firstTokenLogged = true
                            // Measured from the last StartRequest; if no StartRequest came first,
                            // requestStartTime is still -1 and the logged value is the current
                            // epoch time plus one.
                            val firstTokenTime = System.currentTimeMillis() - requestStartTime
                            
                            // 使用统一方法构建Firebase埋点参数
                            val params = mutableMapOf<String, Any>("time" to firstTokenTime)
                            params.putAll(buildMessageEventParams(event.message))
                            
                            FirebaseLogger.logEvent("Followup_First_Token_time", params)
                        }
                    }

                    is MessageUiEvent.StreamDone -> {
                        // Done marks the bubble finished and shows its feedback controls, then the
                        // input and quick actions are released for a new query.
                        showDoneState(event.message.timestamp)
                        // 接受追问，隐藏停止按钮
                        mDatabind.fennevanInputView.resetButtonToAutoState()
                        // 步骤追问时恢复快捷功能
                        if(askData.isStep){
                            // Uses the askData captured at the top of initView, the same object
                            // stored on the view model.
                            enableFastActions()
                        }
                        // 存储消息的高度
                        updateMessageViewLength(event.message)
                        
                        // 使用统一方法构建Firebase埋点参数
                        val successParams = buildMessageEventParams(event.message)
                        
                        // 成功消息
                        FirebaseLogger.logEvent("Followup_Success", successParams)
                        
                        // 记录最后 token 时间（只记录一次，在 Done 时）
                        if (!lastTokenLogged) {
                            // The last-token time is logged once per request; both StreamDone and
                            // StreamInterrupted check the same flag, so only the first of them to
                            // arrive logs it.
                            lastTokenLogged = true
                            val lastTokenTime = System.currentTimeMillis() - requestStartTime
                            
                            // 最后token时间埋点参数
                            val fullParams = mutableMapOf<String, Any>("time" to lastTokenTime)
                            fullParams.putAll(successParams)
                            
                            FirebaseLogger.logEvent("Followup_Last_Token_time", fullParams)
                        }
                    }

                    is MessageUiEvent.StreamError -> {
                        // Error switches the bubble to its retry layout, and the input and quick
                        // actions become usable again.
                        showErrorState(event.message.timestamp)
                        // 接受追问，隐藏停止按钮
                        mDatabind.fennevanInputView.resetButtonToAutoState()
                        // 步骤追问时恢复快捷功能
                        if(askData.isStep){
                            enableFastActions()
                        }
                        
                        // 使用统一方法构建Firebase埋点参数
                        val messageParams = buildMessageEventParams(event.message)
                        // A null error message is logged as an empty string.
                        val params = mutableMapOf<String, Any>("error" to (event.errorMsg ?: ""))
                        params.putAll(messageParams)
                        
                        FirebaseLogger.logEvent("Followup_Fail", params)
                    }

                    is MessageUiEvent.StreamInterrupted -> {
                        // An interrupted stream is shown like a finished one and logged as
                        // Followup_Success; it differs from StreamDone only in storing the height
                        // at the end.
                        showDoneState(event.message.timestamp)
                        // 接受追问，隐藏停止按钮
                        mDatabind.fennevanInputView.resetButtonToAutoState()
                        // 步骤追问时恢复快捷功能
                        if(askData.isStep){
                            enableFastActions()
                        }
                        
                        // 使用统一方法构建Firebase埋点参数
                        val successParams = buildMessageEventParams(event.message)
                        
                        FirebaseLogger.logEvent("Followup_Success", successParams)

                        // 记录最后 token 时间（只记录一次）
                        if (!lastTokenLogged) {
                            lastTokenLogged = true
                            val lastTokenTime = System.currentTimeMillis() - requestStartTime
                            
                            // 最后token时间埋点参数
                            val fullParams = mutableMapOf<String, Any>("time" to lastTokenTime)
                            fullParams.putAll(successParams)
                            
                            FirebaseLogger.logEvent("Followup_Last_Token_time", fullParams)
                        }
                        // 存储消息的高度
                        updateMessageViewLength(event.message)
                    }
                }
            }
        }

        // 监听滚动事件：用户手动滚动干预
        mDatabind.layoutScrollAsk.setOnScrollChangeListener(View.OnScrollChangeListener { v, _, scrollY, _, _ ->
            // 只有当 v 是 ViewGroup 时才尝试获取子视图，否则不改变自动滚动状态
            val child = (v as? ViewGroup)?.getChildAt(0)
            
            // 只有当 child 存在时才进行判断
            if (child != null) {
                // Difference between the bottom of the viewport and the content height;
                // auto-scroll stays on only at the bottom. For example, with a 1000 px viewport
                // and 3000 px content, scrollY 2000 gives 0 and keeps it on, while scrollY 1500
                // gives -500 and turns it off.
                val diff = (v.height + scrollY) - child.height
                autoScrollEnabled = diff >= 0
            }
        })

        // History is loaded with false before the entry branch below asks the view model to send
        // anything.
        LogUtils.debugInfo(LOG_TAG, "初始化数据，askData：$askData")
        // 获取历史数据
        mViewModel.getMsgData(false)

        // 判断是否由步骤/快速动作/普通提问进入，预设内容与后续调用逻辑
        if (mViewModel.askData.fromType == FROM_SOLVE) {
            // 优先处理快速动作
            val hasFast = askData.command != null && (
                    askData.command == ProblemMsgCommand.MoreConcise.value ||
                    askData.command == ProblemMsgCommand.MoreDetailed.value
                    )

            // The MoreConcise and MoreDetailed commands take priority over the step and plain
            // paths, and the quick-action region is hidden for them.
            if (hasFast) {
                // 快速动作区域由处理逻辑控制
                mDatabind.layoutBottomFast.visibility = View.GONE
                // 等待态消息添加逻辑交由 ViewModel 处理
                mViewModel.processFastAsk(askData.command)
            } else if (askData.isStep) {
                // 步骤入口，启用步骤按钮，根据步骤信息预设或直接发送
                enableFastActions()
                // Missing step fields become empty strings, and a missing length becomes -1, the
                // same value that means "no stored length" for rendered messages.
                val stepTitle = askData.stepTitle ?: ""
                val stepContent = askData.stepContent ?: ""
                val stepLength = askData.stepLength ?: -1
                val hasStepPayload = stepTitle.isNotEmpty() || stepContent.isNotEmpty()
                // With a title or content, the step is sent at once and the quick actions stay
                // disabled until the reply ends; otherwise they remain enabled for the user to
                // pick.
                if (hasStepPayload) {
                    mViewModel.processStepInteraction(stepTitle, stepContent, stepLength)
                    disableFastActions()
                }
            } else {
                // 普通提问入口，隐藏快速动作按钮，根据预设内容自动处理
                mDatabind.layoutBottomFast.visibility = View.GONE
                // 等待态消息添加逻辑交由 ViewModel 处理
                mViewModel.handleNonStepAsk()
            }
        }else{
            // 历史来源，隐藏快速动作区域
            mDatabind.layoutBottomFast.visibility = View.GONE
        }

        // Runs after the entry branch, so the quick-action and input listeners are attached
        // whichever path was taken.
        setupFastActions()
        setupInput()
        setupBackHandler()
    }

    /**
     * Both the back gesture and the title bar's back button finish at once for plus users; for
     * everyone else they go through showInterstitialAd, which finishes the page on its own paths.
     */
    fun setupBackHandler() {
        // 监听返回手势事件
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is registered with enabled true and is never disabled here, so it
                // handles every back press that reaches the dispatcher.
                if(CacheUtil.isPlusUser) {
                    finish()
                }else{
                    showInterstitialAd(AdPosition.FollowUpBack)
                }
            }
        })
        // 点击退出
        mDatabind.titleView.backButton.setOnClickListener {
            if(CacheUtil.isPlusUser) {
                finish()
            }else{
                showInterstitialAd(AdPosition.FollowUpBack)
            }
        }
    }

    fun setupFastActions() {
        // 快捷解释事件
        mDatabind.layoutExplain.setOnClickListener {
            if (mDatabind.layoutExplain.isEnabled) {
                mViewModel.processFastAsk(ProblemMsgCommand.ExplainStep.value)
                disableFastActions()
            }
        }
        // 快捷找错事件
        mDatabind.layoutWrong.setOnClickListener {
            if (mDatabind.layoutExplain.isEnabled) {
                mViewModel.processFastAsk(ProblemMsgCommand.WrongStep.value)
                disableFastActions()
            }
        }
    }

    /**
     * Any exception while reading askData or logging skips the stay-time event, for example after
     * initView returned early without assigning askData. Holders and input view resources are
     * released before super.onDestroy.
     */
    override fun onDestroy() {
        try {
            val question_id = mViewModel.askData.questionId
            val answerid = mViewModel.askData.answerId
            val answerPosition = mViewModel.askData.answerPosition
            // Stay time counts from construction of the activity, when pageStartTime was set.
            val stayTime = System.currentTimeMillis() - pageStartTime
            FirebaseLogger.logEvent(
                "Followup_Stay_Time", mapOf(
                    "question_id" to question_id,
                    "time" to stayTime,
                    "answerId" to answerid,
                    "answerPosition" to answerPosition
                )
            )
        }catch (e: Exception){
            LogUtils.debugInfo(LOG_TAG, "askData not initialized in onDestroy, skip logging")
        }
        viewHolders.clear()
        // 清理InputView资源
        mDatabind.fennevanInputView.release()
        super.onDestroy()
    }

    /**
     * Handles the hardware back key apart from the dispatcher: plus users get the default
     * handling, and others get the ad flow with the key consumed by returning true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils.debugInfo("solveyDetailActivity onKeyDown keyCode:${keyCode}")
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(CacheUtil.isPlusUser) {
                return super.onKeyDown(keyCode, event)
            }else{
                showInterstitialAd(AdPosition.FollowUpBack)
                return true
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Saving runs on every stop, not only on finish, so changes are kept when the app goes to the
     * background.
     */
    override fun onStop() {
        super.onStop()
        // 保存未同步的修改（如有）
        mViewModel.saveUnsavedChanges()
    }

    /**
     * Tells taps from drags for the whole window and forwards only taps to the input view's
     * handleOutsideTouch. The event is always passed on to super, so children still receive it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                touchMoved = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.rawX - downX)
                val dy = abs(ev.rawY - downY)
                // Movement is the straight-line distance from the down point; for example, dx 6
                // and dy 8 give 10 px, which counts as a drag only when touchSlop is under 10 px.
                if ((dx * dx + dy * dy).let { sqrt(it.toDouble()).toFloat() } > touchSlop) {
                    touchMoved = true
                }
            }

            MotionEvent.ACTION_UP -> {
                if (!touchMoved) {
                    // Only a gesture that never went past touchSlop is forwarded, so scrolling the
                    // conversation does not trigger outside-touch handling.
                    mDatabind.fennevanInputView.handleOutsideTouch(ev)
                }
                touchMoved = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Empty; initView calls it right after askData is stored on the view model.
     */
    fun onAskDataSet() {}

    /**
     * Runs the interstitial flow used by every back action of non-plus users. One eventParams map,
     * tagged with a fresh session id, is shared and updated by all callbacks, so later events
     * carry the Ad_Id and error fields added earlier. The page finishes on close, show failure,
     * rejection, or when no ad is ready; the shown and clicked callbacks do not finish it.
     */
    fun showInterstitialAd(position: AdPosition) {
        val adHelper = InterstitialFollowUpBackAdHelper
        KeyboardUtils.hideSoftInput(this)
        // 唯一标识，确保流程中标识一致
        val sessionId = UUID.randomUUID().toString()
        // 设置广告展示相关的事件参数
        val eventParams: MutableMap<String, Any> = mutableMapOf(
            "session_id" to sessionId,
            "Ad_Position" to position.value,
            "Ad_Format" to AdType.INTERSTITIAL.typeName
        )
        // Set by the shown callback; if close arrives without a prior shown callback, the logged
        // duration is measured from 0.
        var startTimeMillis = 0L
        // 埋点记录，记录请求加载广告需要埋点
        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", eventParams)
        // 展示广告
        if (adHelper.isReadyToShowAd()) {
            // A ready ad is logged as a load success before it is shown.
            FirebaseLogger.logEvent("Intmode_Int_Load_Success", eventParams)
            adHelper.showAd(this, AdCallbacks(
                { adUid -> // 展示回调
                    eventParams["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_Show_Success", eventParams)
                    // Starts the display timer used by the close callback's show_to_close_time
                    // event.
                    startTimeMillis = System.currentTimeMillis()
                },
                { adUid ->// 展示关闭回调
                    FirebaseLogger.logEvent("Intmode_Int_Closed", eventParams)
                    FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", mutableMapOf<String, Any>().apply {
                        putAll(eventParams) // 原有参数
                        // Time on screen in milliseconds, from the shown callback to this close.
                        this["time"] = System.currentTimeMillis() - startTimeMillis // 展示时长
                        this["Ad_Id"] = adUid // 广告ID
                    })
                    LogUtils.debugInfo(LOG_TAG, "ask追问 onAdClosed 广告关闭")
                    // 重新加载广告
                    adHelper.loadAdOfReload()
                    // A replacement ad is requested before the page closes, so the next back
                    // action may find one ready.
                    finish()
                },
                { adUid ->// 展示点击回调
                    eventParams["Ad_Id"] = adUid
                    FirebaseLogger.logEvent("Intmode_Int_Clicked", eventParams)
                },
                { error, adUid ->// 展示错误回调
                    eventParams["errorMsg"] = error
                    eventParams["Ad_Id"] = adUid
                    eventParams["Ad_Error"] = error
                    FirebaseLogger.logEvent("Intmode_Int_Show_Fail", eventParams)
                    LogUtils.debugInfo(LOG_TAG, "ask追问 onAdFailedToShow 广告异常")
                    // A failed show still closes the page, so the user is not held on it.
                    finish()
                },
                {// 展示拒绝回调
                    // Every rejection is recorded with the Freq_30s reason value, whatever caused
                    // it.
                    eventParams["Reject_Reason"] = ADShowRejectReason.Freq_30s.value
                    FirebaseLogger.logEvent("Intmode_Int_Show_Reject", eventParams)
                    LogUtils.debugInfo(LOG_TAG, "ask追问 onAdFailedOfReject 广告被拒绝")
                    finish()
                }
            ))
        } else {
            // 埋点记录，记录广告加载失败
            FirebaseLogger.logEvent("Intmode_Int_Load_Fail", eventParams)
            // 广告未加载到，开始加载新广告
            adHelper.loadAdOfReload()
            // With no ad ready, loading starts for next time and the page closes at once.
            finish()
        }
    }
}

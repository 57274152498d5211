/*
 * Shows the tutor chat screen: stored messages from the view model are drawn by a WebView-based
 * chat view, with answers still streaming laid over them. initView seeds default messages on the
 * first visit, wires insets and web-view callbacks, then observes the stored list (merge, cap,
 * decide whether to scroll) and collects streaming states for live bubbles. lastAskTime and
 * firstLoad carry auto-scroll decisions between emissions. navBarBottom is written by the insets
 * listener and read by the keyboard listener to restore bottom padding. Teardown in onDestroyView
 * releases the web view and input view and unregisters the keyboard listener before calling super.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.DevicePerformanceDetector
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.data.model.entity.AiTutor
import com.jalvofen.panda.databinding.FragmentAiTutorBinding
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * AI 老师页面 Fragment
 * 
 * 使用 WebView + HTML 实现聊天界面。
 */
class AITutorFragment: BaseFragment<AiTutorViewModel, FragmentAiTutorBinding>() {

    // 使用 lastAskTime 来精准判断消息变更
    private var lastAskTime = 0L
    
    // 用户手动滚动标志，true 表示用户正在查看历史消息，不应该自动滚动
    private var userScrolling = false
    
    // 滚动任务，用于取消旧的滚动任务
    private var scrollJob: Job? = null
    
    // 首次加载标志
    private val firstLoad = AtomicBoolean(true)
    
    // 导航栏高度，键盘收起时用于恢复底部间距
    private var navBarBottom = 0
    
    // 最大消息数量（低端机限制为 50，高端机限制为 100）
    private val maxMessageCount = if (DevicePerformanceDetector.isLowEndDevice()) 50 else 100

    override fun initView(savedInstanceState: Bundle?) {
        FirebaseLogger.logEvent("Home_AITutor")
        
        // 检查是否首次进入 AI Tutor，如果是则添加默认消息
        val cacheUtil = CacheUtil
        // The cache flag is cleared right after the two greetings are added, so they are only
        // added again if that flag is set back to true.
        if (cacheUtil.isFirstInAitutor()) {
            // 添加两条默认消息
            mViewModel.addDefaultItem(getString(R.string.hi_there_need_help_with_maths))
            mViewModel.addDefaultItem(getString(R.string.how_to_understand_the_least))
            // 标记为已进入过
            cacheUtil.setFirstInAitutor(false)
        }
        
        // 统一 Insets 处理逻辑（状态栏、导航栏、输入键盘）
        setupWindowInsets()
        
        // 初始化 ChatWebView（HTML 渲染方案）
        LogUtils.debugInfo("AITutorAdapter", "🌐 [initView] 初始化 ChatWebView（HTML 渲染方案）")
        
        // 设置 Try Again 点击回调
        mDatabind.chatWebView.onTryAgainClickListener = { askTime ->
            LogUtils.debugInfo("AITutorAdapter", "🔄 [initView] Try Again 点击，askTime=$askTime")
            mViewModel.tryAgain(askTime)
        }
        
        // 设置用户滚动监听
        mDatabind.chatWebView.onUserScrollListener = { isScrolled, isAtBottom ->
            onUserScroll(isScrolled, isAtBottom)
        }
        
        LogUtils.debugInfo("AITutorAdapter", "✅ [initView] ChatWebView 已添加到布局")
        
        mDatabind.titleView.setText(getString(R.string.chat))
        // 独立页面直接隐藏标题栏
        if (arguments?.getBoolean("standalone") == true) {
            // The standalone argument only hides the title bar; the title text is still set.
            mDatabind.titleView.visibility = View.GONE
        }
        
        // getAll is called before the observer is attached, so the first emission can already hold
        // the loaded rows.
        mViewModel.getAll() // 只加载一次，ViewModel 会持续观察数据变化
        mViewModel.allMessages().observe(viewLifecycleOwner) { data ->
            LogUtils.debugInfo("AITutorAdapter", "📨 [allMessages] 收到数据变化通知，消息数量=${data.size}")
            
            // 【关键】合并 streaming 实时内容！每个气泡独立实时更新
            val streamingStates = mViewModel.streamingStates.value
            // The streaming map is read as a snapshot at the moment the stored list changes;
            // streaming updates that arrive between stored-list changes reach the view through the
            // collector below.
            val mergedData = mergeStreamingStates(data, streamingStates)
            LogUtils.debugInfo("AITutorAdapter", "🔄 [allMessages] 合并后消息数量=${mergedData.size}")
            
            // 限流：只加载最后 maxMessageCount 条消息
            val limitedData = if (mergedData.size > maxMessageCount) {
                LogUtils.debugInfo("AITutorAdapter", "⚠️ [allMessages] 消息数量超过${maxMessageCount}条，只显示最后${maxMessageCount}条")
                // Example: 120 merged messages on a low-end device (limit 50) keep indices 70 to
                // 119, so the oldest 70 are not sent to the view.
                mergedData.takeLast(maxMessageCount)
            } else {
                mergedData
            }
            
            // 判断是否应该自动滚动
            val isFirstLoad = firstLoad.get()
            val lastMessage = limitedData.lastOrNull()
            // A new message is detected only by a larger askTime on the last item. With
            // lastAskTime 1000, a last item at 1500 triggers a scroll; a Try Again that rewrites
            // the item at 1000 does not. An empty list never scrolls unless it is the first load.
            val hasNewMessage = lastMessage != null && lastMessage.askTime > lastAskTime
            val shouldScroll = isFirstLoad || hasNewMessage
            
            LogUtils.debugInfo("AITutorAdapter", "🌐 [allMessages] 调用 ChatWebView.updateMessages，数量=${limitedData.size}, " +
                "isFirstLoad=$isFirstLoad, hasNewMessage=$hasNewMessage, shouldScroll=$shouldScroll, " +
                "lastMessageAskTime=$lastAskTime, currentLastAskTime=${lastMessage?.askTime}")
            
            // 增量更新 WebView（带自动滚动控制）
            // 首次加载或有新消息时都应该滚动到底部
            mDatabind.chatWebView.updateMessages(limitedData, isFirstLoad = shouldScroll)
            
            // 更新最后消息的 askTime
            if (lastMessage != null) {
                // lastAskTime is updated only after updateMessages, so the comparison above used
                // the previous value; an empty list leaves it unchanged.
                lastAskTime = lastMessage.askTime
            }
            
            // 标记首次加载已完成
            if (isFirstLoad) {
                // firstLoad is cleared after the first emission even if that emission was empty,
                // so later emissions scroll only on a larger askTime.
                firstLoad.set(false)
                LogUtils.debugInfo("AITutorAdapter", "📜 [allMessages] 首次加载完成，JS 端会自动滚动到底部")
            } else if (hasNewMessage) {
                LogUtils.debugInfo("AITutorAdapter", "📜 [allMessages] 检测到新消息，JS 端会自动滚动到底部")
            } else {
                LogUtils.debugInfo("AITutorAdapter", "⏸️ [allMessages] 无新消息（可能是 Try Again 更新），跳过自动滚动")
            }
        }
        
        // 监听 streamingStates，每个气泡独立实时更新
        viewLifecycleOwner.lifecycleScope.launch {
            // The collector runs in the view lifecycle scope, so it stops when the view is
            // destroyed and restarts with a new view.
            mViewModel.streamingStates.collect { streamingMap ->
                // 过滤掉空内容的 streamingMap（已结束流式，内容已写入数据库）
                val hasActiveContent = streamingMap.any { it.value.answer.isNotEmpty() }
                // any on an empty map is false, so both an empty map and one whose answers are all
                // empty skip the web-view update and the scroll.
                if (!hasActiveContent) {
                    LogUtils.debugInfo("AITutorAdapter", "📦 [streamingStates] streamingMap 内容已清空，跳过更新")
                    return@collect
                }
                LogUtils.debugInfo("AITutorAdapter", "🔄 [streamingStates] 收到 ${streamingMap.size} 个气泡状态变化")
                
                // 更新 streaming 气泡
                mDatabind.chatWebView.updateStreamingContent(streamingMap)
                
                // 找到需要滚动的气泡
                val maxScrollAskTime = streamingMap.filter { it.value.shouldScroll }.maxByOrNull { it.key.first }?.key?.first
                if (maxScrollAskTime != null) {
                    LogUtils.debugInfo("AITutorAdapter", "📜 [streamingStates] 滚动到气泡 askTime=$maxScrollAskTime")
                    mDatabind.chatWebView.scrollToStreamingMessage(maxScrollAskTime)
                }
            }
        }

        setupInputView()
        subEvent()
    }

    /**
     * Schedules an initial scroll, shows the keyboard on taps into the text field unless the input
     * is locked or in voice mode, and sends non-empty text to the view model. It then registers
     * the keyboard and tap-outside listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupInputView() {
        // 初始滚动到底部
        mDatabind.chatWebView.post {
            // The posted block runs after layout, when the fragment may already be gone, so it
            // checks isActive before touching the binding.
            if (!isActive()) return@post
            mDatabind.chatWebView.scrollToBottom()
        }
        
        // 设置输入框 hint
        mDatabind.fennevanInputView.setHint(R.string.enter_text)
        
        // 输入框触摸事件
        mDatabind.fennevanInputView.editTextView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (!mDatabind.fennevanInputView.isLocked() && !mDatabind.fennevanInputView.isInVoiceMode()) {
                    mDatabind.fennevanInputView.showKeyboard()
                }
            }
            // Returning false leaves the touch to the EditText, so focus and cursor placement
            // still work.
            false
        }
        
        // 发送文本
        mDatabind.fennevanInputView.setOnSendClick { text ->
            if (text.isNotEmpty()) {
                // The text is cleared only after it has been handed to the view model; empty text
                // is ignored and stays in place.
                mViewModel.sendMessage(text)
                mDatabind.fennevanInputView.clearText()
            }
        }
        
        // 监听键盘高度变化
        registerKeyboardListener()
        
        // 注册点击检测，处理点击输入框外部收起键盘
        setupTapListener()
    }

    // 监听键盘高度变化
    private fun registerKeyboardListener() {
        // With the keyboard shown, the voice panel takes the keyboard height and the padding
        // becomes max(current, height). For example, current 120 and keyboard 800 give 800; a
        // later report of 600 keeps 800. On hide, padding falls back to navBarBottom only if the
        // voice panel is hidden, so the panel keeps its space.
        activity?.window?.let { window ->
            KeyboardUtils.registerSoftInputChangedListener(window) { height ->
                // 性能优化：检查 Fragment 是否还存活
                if (!isActive()) return@registerSoftInputChangedListener
                
                LogUtils.debugInfo("AITutorAdapter", "监听软键盘隐藏显示：height：$height")
                if (height > 0) {
                    // 键盘弹出
                    mDatabind.fennevanInputView.setVoicePanelHeight(height)
                    val bottom = mDatabind.layoutContent.paddingBottom
                    setContentBottomPadding(maxOf(bottom, height))
                    LogUtils.debugInfo("AITutorAdapter", "软键盘弹出，抬起 layoutContent bottom=$height")
                } else if (!mDatabind.fennevanInputView.isVoicePanelVisible()) {
                    // 键盘收起且语音面板未显示，恢复系统导航栏间距
                    setContentBottomPadding(navBarBottom)
                    LogUtils.debugInfo("AITutorAdapter", "软键盘隐藏，恢复系统导航栏间距=$navBarBottom")
                }
            }
        }
    }
    
    // 点击检测，收起键盘
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTapListener() {
        // The slop is 10 dp in pixels: at density 3 that is 30 px. An up event within 30 px
        // vertically of its down event counts as a tap outside the input; larger moves are treated
        // as scrolls and ignored.
        val touchSlop = 10 * resources.displayMetrics.density
        var downY = 0f
        
        mDatabind.chatWebView.onTapEventListener = { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> downY = event.rawY
                MotionEvent.ACTION_UP -> {
                    if (abs(event.rawY - downY) < touchSlop) {
                        mDatabind.fennevanInputView.handleOutsideTouch(event)
                    }
                }
            }
        }
    }
    
    /**
     * 统一 Insets 处理逻辑（状态栏、导航栏、输入键盘）
     */
    private fun setupWindowInsets() {
        // The insets listener fires again on every insets change. It stores navBarBottom for the
        // keyboard listener, sizes the status-bar placeholder, and sets bottom padding. A non-zero
        // IME inset wins; otherwise the nav bar inset is used unless the voice panel is showing.
        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.root) { _, windowInsets ->
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            
            // 保存导航栏高度，供键盘收起时使用
            navBarBottom = navBarInsets.bottom
            
            // 处理状态栏占位
            val statusBarHeight = statusBarInsets.top
            // The placeholder height follows the status bar top inset and the view is hidden when
            // that inset is 0.
            mDatabind.statusBarPlaceholder.layoutParams = mDatabind.statusBarPlaceholder.layoutParams.apply {
                height = statusBarHeight
            }
            mDatabind.statusBarPlaceholder.visibility = if (statusBarHeight > 0) View.VISIBLE else View.GONE
            
            // 处理导航栏和键盘 bottom padding；语音面板显示时保持当前间距
            if (imeInsets.bottom > 0) {
                setContentBottomPadding(imeInsets.bottom)
            } else if (!mDatabind.fennevanInputView.isVoicePanelVisible()) {
                setContentBottomPadding(navBarBottom)
            }
            
            LogUtils.debugInfo("AITutorAdapter", "insets statusTop=${statusBarInsets.top}, navBottom=${navBarInsets.bottom}, imeBottom=${imeInsets.bottom}")
            
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
        
        // 请求应用 insets
        ViewCompat.requestApplyInsets(mDatabind.root)
    }
    
    /**
     * 设置内容区域 bottom padding
     */
    private fun setContentBottomPadding(bottom: Int) {
        // The padding is rewritten only when the bottom value changes, and left, top and right are
        // kept. Repeated calls from the insets and keyboard listeners with the same value do
        // nothing.
        val currentPadding = mDatabind.layoutContent.paddingBottom
        if (currentPadding != bottom) {
            mDatabind.layoutContent.setPadding(
                mDatabind.layoutContent.paddingLeft,
                mDatabind.layoutContent.paddingTop,
                mDatabind.layoutContent.paddingRight,
                bottom
            )
        }
    }
    
    /**
     * 用户滚动回调
     * @param isScrolled true 表示有滚动
     * @param isAtBottom true 表示滚动到底部
     */
    private fun onUserScroll(isScrolled: Boolean, isAtBottom: Boolean) {
        // userScrolling changes only while the streaming map is non-empty. Reaching the bottom
        // clears it; a scroll away from the bottom sets it; any other event leaves it as is.
        if (mViewModel.streamingStates.value.isNotEmpty()) {
            // 有正在流式输出的 streaming 气泡
            if (isAtBottom) {
                // 滚动到底部，恢复自动滚动
                userScrolling = false
                LogUtils.debugInfo("AITutorAdapter", "✅ [onUserScroll] 用户滚动到底部，恢复自动滚动 isScrolled=$isScrolled, isAtBottom=$isAtBottom")
            } else if (isScrolled) {
                // 用户手动滚动（不在底部），停止自动滚动
                userScrolling = true
                LogUtils.debugInfo("AITutorAdapter", "👆 [onUserScroll] 用户手动滚动，停止自动滚动 isScrolled=$isScrolled, isAtBottom=$isAtBottom")
            } else {
                // 非用户触发的滚动事件，不改变 userScrolling 状态
                LogUtils.debugInfo("AITutorAdapter", "ℹ️ [onUserScroll] 滚动事件但非用户滚动 isScrolled=$isScrolled, isAtBottom=$isAtBottom")
            }
        }
    }
    
    /**
     * 合并 streamingStates 中的实时内容
     */
    private fun mergeStreamingStates(
        dbMessages: List<AiTutor>,
        streamingStates: Map<Pair<Long, Int>, StreamingState>
    ): List<AiTutor> {
        // With no streaming entries, the stored list is returned as is.
        if (streamingStates.isEmpty()) {
            return dbMessages
        }
        
        // Only items with messageType 2 are looked up, using the key (askTime, messageType). A
        // match becomes a copy that keeps messageType and askTime, sets the next two positional
        // fields to 0 and 3, and takes its answer from the streaming state. Non-matching items
        // pass through unchanged.
        return dbMessages.map { dbItem ->
            if (dbItem.messageType == 2) {
                val streamingState = streamingStates[Pair(dbItem.askTime, dbItem.messageType)]
                if (streamingState != null) {
                    // 使用实时内容替代数据库内容
                    dbItem.copy(
                        dbItem.messageType,
                        dbItem.askTime,
                        0,
                        3,
                        answer = streamingState.answer
                    )
                } else {
                    dbItem
                }
            } else {
                dbItem
            }
        }
    }

    /** 事件订阅 */
    private fun subEvent() {
        // This observer and the Try Again subscription below are both bound to the view
        // lifecycle.
        LiveEventBus.get("push_aitutor_key", JPushMessageBean::class.java).observe(viewLifecycleOwner) { bean ->
            val extraData = bean.extras
            // A push message becomes an AiTutor with type 2 and the pushed askTime, so the view
            // model can match it to the pending question. A missing answer text becomes an empty
            // string and an unparsable requestTime becomes 0.
            val aiTutor = AiTutor(
                2,
                extraData.askTime.toLong(),
                extraData.requestStatus,
                2,
                answer = extraData.answer.answerText ?: "",
                responseTime = extraData.responseTime,
                requestTime = extraData.requestTime?.toLongOrNull() ?: 0L
            )
            mViewModel.updateMessage(aiTutor)
            
            // Success is logged only when status is 0 and the answer text is non-empty; any other
            // combination is logged as a failure with the status attached.
            if(bean.extras.requestStatus == 0 && !StringUtils.isEmpty(bean.extras.answer.answerText)) {
                FirebaseLogger.logEvent("Chat_Send_Success")
            }else {
                FirebaseLogger.logEvent("Chat_Send_Fail", mapOf("status" to bean.extras.requestStatus.toString()))
            }
        }
        
        // 订阅 Try Again 事件
        LiveEventBus.get("aitutor_try_again_key", Long::class.java).observe(viewLifecycleOwner) { askTime ->
            mViewModel.tryAgain(askTime)
        }
    }

    /**
     * Web-view cleanup is wrapped in try so a failure there still lets the input view be released
     * and the keyboard listener be unregistered; super is called last, after every use of the
     * binding.
     */
    override fun onDestroyView() {
        LogUtils.debugInfo("AITutorAdapter", "🗑️ [onDestroyView] Fragment destroy view")
        // 性能优化：取消挂起的滚动任务
        scrollJob?.cancel()
        scrollJob = null
        
        // 性能优化：清理 ChatWebView 资源
        try {
            if (view != null) {
                mDatabind.chatWebView.onDestroy()
                LogUtils.debugInfo("AITutorAdapter", "✅ [onDestroyView] ChatWebView 已清理")
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("AITutorAdapter", "⚠️ [onDestroyView] ChatWebView.onDestroy 失败: ${e.message}")
        }
        
        mDatabind.fennevanInputView.release()
        // 注销键盘监听器
        activity?.window?.let { window ->
            KeyboardUtils.unregisterSoftInputChangedListener(window)
            LogUtils.debugInfo("AITutorAdapter", "注销软键盘监听器")
        }
        super.onDestroyView()
    }

    /**
     * activity?.isFinishing == false is false when the activity is null, so a detached fragment
     * without an activity counts as inactive.
     */
    private fun isActive(): Boolean = isAdded && !isDetached && view != null && activity?.isFinishing == false

    /**
     * The web view is paused only while the fragment is active, and any exception is logged
     * instead of thrown.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.debugInfo("AITutorAdapter", "⏸️ [onPause] Fragment pause")
        try {
            if (isActive()) {
                mDatabind.chatWebView.onPause()
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("AITutorAdapter", "⚠️ [onPause] ChatWebView.onPause 失败: ${e.message}")
        }
    }

    /**
     * The view model state is refreshed first, then the web view is resumed under the same
     * isActive and try guard used in onPause.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.debugInfo("AITutorAdapter", "🔄 [onResume] Fragment resume")
        // 恢复时立即刷新状态
        mViewModel.refushAiTutorState()
        try {
            if (isActive()) {
                mDatabind.chatWebView.onResume()
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("AITutorAdapter", "⚠️ [onResume] ChatWebView.onResume 失败: ${e.message}")
        }
    }

}

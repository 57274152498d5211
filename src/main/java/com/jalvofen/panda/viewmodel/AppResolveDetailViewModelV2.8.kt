/*
 * Holds the state of a solved-problem detail screen and drives answer regeneration through a
 * streaming request. setInitData stores the question inputs, makes sure a repository exists and
 * then starts loading. reAnswerForMoreAI rebuilds a request from the stored problem record and
 * sends it to the model-solve endpoint. Events that arrive before the screen's collector is ready
 * wait in a concurrent queue, and startProcessingEvents marks the collector ready and flushes them
 * on a single-thread dispatcher so emission stays ordered. Atomic flags for request, readiness and
 * language switching are shared between these paths and may be touched from different threads.
 */
package com.jalvofen.panda.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.jpush.android.api.JPushInterface
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AnswerType
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.QuestionAnwserRequest
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.detail.RenderTypeV2
import com.jalvofen.panda.ui.detail.SolveModel
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StepItemV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import com.jalvofen.panda.user.manager.UserManager
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class AppResolveDetailViewModelV2 : BaseViewModel() {
    var repository: SolveyRepository? = null
    var mCurrentQuestionType: SolveQuestionType? = null
    var mCurRenderType: RenderTypeV2? = null
    var questionId: String? = null
    var answerId: String = ""
    var from: String? = null
    var questionScan: QuestionScan? = null
    var finalAnswerItem: StepItemV2? = null
    var questionPicPath: String? = null
    var isMultipleMode: Boolean? = null

    /**
     * Must be assigned before it is first read, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var solvedProblem: MutableLiveData<SolvedProblem>

    // 多模型切换时使用
    private var answerPosition = 0

    /**
     * 返回已设置的仓库，未设置时新建一个（不保存）
     */
    fun ensureRepository(): SolveyRepository {
        // When repository is null, every call builds a fresh instance and never stores it, so only
        // setInitData leaves a lasting repository behind.
        return repository ?: SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
    }

    fun setInitData(questionId: String, from:String,questionScan: QuestionScan?, questionPicPath: String){
        this.questionPicPath = questionPicPath
        this.questionScan = questionScan
        this.questionId = questionId
        this.from = from
        // Keeps an injected or earlier repository, so only an unset one is replaced.
        if (repository == null) {
            repository =
                SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
        }
        // Runs last so the load sees the question ID, source, scan and picture path assigned
        // above.
        loadAnswer()
    }

    /**
     * 收集器就绪标志
     */
    private val isCollectorReady = AtomicBoolean(false)

    /**
     * 缓存队列：存放收集器就绪之前到达的事件
     */
    private val preEventsQueue = ConcurrentLinkedQueue<WebViewEventV2>()

    /**
     * 单线程发射调度器（串行）
     */
    private val emitDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * 请求标志
     */
    private val isRequest = AtomicBoolean(false)

    /**
     * 语言切换标志位
     */
    private val isLanguageSwitching = AtomicBoolean(false)

    fun setLanguageSwitching(isSwitching: Boolean) {
        isLanguageSwitching.set(isSwitching)
        LogUtils.debugInfo("流式", "设置语言切换标志位: $isSwitching")
    }

    /**
     * 多模型切换重新生成答案，包括多语言模式
     * @param questionId 题目ID
     * @param answerId 新的答案ID
     * @param fromAnswerId 原始答案ID
     * @param reAnswerCount 答案位置
     * @param curAnswerAIType 当前答案的AI类型
     * @param solveLanguage 目标语言，为空时从答案记录或题目中获取
     */
    fun reAnswerForMoreAI(
        questionId: String,
        answerId: String,
        fromAnswerId: String,
        reAnswerCount: Int,
        curAnswerAIType: String,
        solveLanguage: String? = null
    ) {
        LogUtils.debugInfo("流式", "多模型重新生成答案 fromAnswerId：$fromAnswerId,curAnswerAIType:$curAnswerAIType")

        // 停止当前请求并标记新请求开始
        cancelRequest()
        isRequest.set(true)
        if (isLanguageSwitching.get()) {
            isLanguageSwitching.set(false)
            LogUtils.debugInfo("流式", "reAnswerForMoreAI: 清除语言切换标志位")
        }

        // 先清空预缓存队列
        preEventsQueue.clear()

        // 记录答案位置
        answerPosition = reAnswerCount

        // 更新当前答案ID
        this.answerId = answerId
        // 通知隐藏重新作答按钮
        LiveEventBus.get("event_hide_re_answer", Boolean::class.java)
            .post(false)
        viewModelScope.launch {
            // Any failure from the database lookups or request building is caught here, so a
            // failing regeneration ends quietly without reaching the caller.
            runCatching {
                // 从 repository 获取题目信息
                val problem = ensureRepository().getByQuestionId(questionId)
                // 获取当前答案的solveLanguage：优先从入参获取，其次从answerId对应的answers获取，最后从problem.language获取
                val currentSolveLanguage = solveLanguage ?: run {
                    val answer = answerAttemptRepository().getByAnswerId(answerId)
                    answer?.solveLanguage?.takeIf { it.isNotEmpty() } ?: getSolveLanguage(problem?.language)
                }
                // Missing problem fields fall back to defaults: subject becomes "math", and token,
                // picture key, question text, category and real subject become empty. solveModel
                // depends only on whether the user is a Plus user.
                val request =  QuestionAnwserRequest(
                    questionId = questionId,
                    parentAnswerId = fromAnswerId,
                    answerId = answerId,
                    identifier = JPushInterface.getRegistrationID(App.getInstance()),
                    token = UserManager.getUserInfo()?.userId ?: "",
                    subject = problem?.subject ?: "math",
                    solveModel = if (CacheUtil.isPlusUser()) SolveModel.UNLIMITED.type else SolveModel.AD.type,
                    abTestParams = buildAbTestParams(),
                    picKey = problem?.pictureKey ?: "",
                    question = problem?.questionText ?: "",
                    // 使用切换目标的语言
                    solveLanguage = currentSolveLanguage,
                    language = currentSolveLanguage,
                    questionCategory = problem?.questionCategory ?: "",
                    realSubject = problem?.realSubject ?: "",
                    answerType = AnswerType.RE_GENERATION.typeName,
                    answerAITypeField = MoreAIType.toRealValue(curAnswerAIType)
                )

                LogUtils.debugInfo("流式", "多模型重试生成答案，模型类型：$curAnswerAIType")

                requestAnswer(request, "/solveNowServer/v10/question/modelSolve")
            }
        }
    }

    /**
     * 启动事件流收集并发射
     */
    fun startProcessingEvents() {
        // 标记收集器已就绪
        LogUtils.debugInfo("流式", "startProcessingEvents 开始发送事件流：${isCollectorReady.get()}")
        // Set before the flush is launched, and because the flag is atomic, other threads see the
        // change at once.
        isCollectorReady.set(true)
        viewModelScope.launch(emitDispatcher) {
            // 处理缓存的事件
            flushBufferedEventsInternal()
        }
    }

    /**
     * 按第一个 "\n" 分割，返回其后的内容
     * @param line 输入的字符串
     * @return 第一个换行符之后的内容；不含换行符时返回原字符串，为空则返回空字符串
     */
    fun lastLineOf(line: String?): String {
        // Splitting with limit 2 cuts only at the first newline, so "Q\nx=2\ny=3" returns
        // "x=2\ny=3", "abc" returns "abc" and null yields "".
        return try {
            if (line?.contains("\n") == true) {
                line.split("\n", limit = 2).lastOrNull() ?: ""
            } else {
                line ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            line ?: ""
        }
    }

    /**
     * 将流式题目标记为已读
     */
    fun updateSolveUnred() {
        viewModelScope.launch {
            // Nothing happens when no question ID has been set.
            val questionId = questionId ?: return@launch
            // With no repository the lookup yields null and nothing is updated. An isStream of
            // null counts as not streaming, so only records with isStream true are marked read.
            val model = repository?.getByQuestionId(questionId)
            if (model != null && model.isStream == true) {
                model.unread = false
                repository?.update(model)
            }
        }
    }
}

/*
 * Holds the ordered photos of one multi-photo question, lets the screen add, select, crop and
 * delete them, and turns them into one solve request. Every state change is sent as a one-shot
 * UiEvent on a SharedFlow, which the screen collects to redraw thumbnails, open or close the
 * editor, show dialogs or navigate. startSolve saves a SolvedProblem and a first answer attempt,
 * uploads every photo after the first, then calls startSolveWithPhotos on the main thread. Solve
 * events reach handleSolveEvent through onSolveEventFromBase. The entry photo stays first:
 * initArgs creates it, deletePhoto refuses it, and startSolve uses it as the primary image.
 */
package com.jalvofen.panda.ui.multiphoto

import android.util.Base64
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.bean.OcrErrorCode
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3
import com.jalvofen.panda.ui.detail.v9.SolveDetailV9Event
import com.jalvofen.panda.ui.ocr.v9.OcrSolveBaseViewModel
import java.io.File
import com.jalvofen.panda.app.network.apiService
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 多张图片页 ViewModel
 *
 * 管理多张图片的状态（原图/裁剪图/选中索引/编辑模式），
 * 复用 [OcrSolveBaseViewModel] 的 OCR 请求/处理/保存/解题逻辑。
 */
class MultiPhotoViewModel : OcrSolveBaseViewModel() {

    companion object {
        /**
         * The cap counts the entry photo too, so with it in place at most four more photos can be
         * added.
         */
        const val MAX_PHOTOS = 5
    }

    // ── 图片列表状态 ──────────────────────────────────────────────────────────

    private val _photoList = mutableListOf<MultiPhotoItem>()
    /** 图片列表（只读） */
    val photoList: List<MultiPhotoItem> get() = _photoList

    /** 是否处于图片编辑模式（显示 Crop/Rotate 编辑器） */
    var isEditMode = false
        /**
         * Only selectPhoto, addPhotoAndEdit and exitEditMode set this; deletePhoto reads it to
         * decide whether the editor must follow the removal.
         */
        private set

    /** 当前选中的图片索引 */
    var selectedIndex = -1
        /**
         * -1 means no selection; it is reset together with isEditMode, so it holds a list index
         * only while editing.
         */
        private set

    // ── 入口参数 ──────────────────────────────────────────────────────────────

    /** 解题主图路径（解题时取列表 [0]） */
    private var firstCropPath: String? = null

    /** 是否从拍照页进入 */
    var fromScan = false
        private set

    /** detail 页的模式标记（透传给 [UiEvent.NavigateToDetail]） */
    var isMultipleMode: Boolean? = null
        private set

    /** 是否正在解题 */
    @Volatile
    var isSolving = false
        private set

    /** OCR 请求开始时间，用于统计识别耗时 */
    internal var ocrRequestStartTime = 0L

    // ── 一次性事件（UI 消费后响应） ──────────────────────────────────────────

    sealed class UiEvent {
        /** 刷新整个缩略图列表 */
        data class RefreshThumbnails(val scrollToEnd: Boolean = false) : UiEvent()
        /** 进入编辑模式 */
        data class EnterEditMode(val index: Int, val item: MultiPhotoItem) : UiEvent()
        /** 退出编辑模式 */
        data object ExitEditMode : UiEvent()
        /** 已到最大数量，无法继续添加 */
        data object PhotoLimitReached : UiEvent()
        /** 显示退出确认弹窗（已添加 ≥1 张新图时） */
        data object ShowExitDialog : UiEvent()
        /** 解题成功，跳转 detail 页 */
        data class NavigateToDetail(
            val questionId: String,
            val answerId: String,
            val cropPath: String,
            val fromScan: Boolean,
            val isMultipleMode: Boolean?
        ) : UiEvent()
        /** 网络错误弹窗 */
        data object ShowNetworkErrorDialog : UiEvent()
        /** OCR 识别失败弹窗 */
        data object ShowOcrFailDialog : UiEvent()
        /** 解题请求失败 */
        data object SolveFailed : UiEvent()
        /** 直接完成退出（仅 1 张图时） */
        data object FinishCanceled : UiEvent()
        /** OCR 模糊题目 → 弹出编辑面板 */
        data class ShowOcrFuzzyEditor(val questionText: String?, val suggestions: List<String>) : UiEvent()
        /** OCR 识别结果无效 → 弹出补充信息引导框 */
        data object ShowOcrSupplementSheet : UiEvent()
    }

    /**
     * Created with no replay and no buffer, so emit suspends until every collector has taken the
     * event, and events sent while nothing collects are lost; that is why each emit runs in a
     * launched coroutine.
     */
    internal val _uiEvent = MutableSharedFlow<UiEvent>()
    val uiEvent: SharedFlow<UiEvent> = _uiEvent.asSharedFlow()

    // ── 初始化 ────────────────────────────────────────────────────────────────

    /**
     * 传入上一页的路径参数（列表为空时才生效）
     */
    fun initArgs(originalPath: String?, firstCropPath: String?, fromScan: Boolean, isMultipleMode: Boolean?) {
        // A non-empty list means the arguments were already applied, so repeated calls keep the
        // current photos and flags.
        if (this._photoList.isNotEmpty()) return
        // Without an original path nothing is added, and fromScan and isMultipleMode keep their
        // defaults.
        if (originalPath == null) return
        this.fromScan = fromScan
        this.isMultipleMode = isMultipleMode

        // When no crop path is given, the original path is also stored as the cropped path.
        this._photoList.add(
            MultiPhotoItem(
                originalPath = originalPath,
                croppedPath = firstCropPath ?: originalPath,
                isFirstPhoto = true
            )
        )
        emitEvent(UiEvent.RefreshThumbnails())
    }

    // ── 图片管理 ──────────────────────────────────────────────────────────────

    fun addPhoto(originalPath: String) {
        // At the limit the photo is dropped and the screen is told through PhotoLimitReached.
        if (!canAddMore()) {
            emitEvent(UiEvent.PhotoLimitReached)
            return
        }
        _photoList.add(MultiPhotoItem(originalPath = originalPath))
        // scrollToEnd asks the strip to reveal the thumbnail that was just appended at the end.
        emitEvent(UiEvent.RefreshThumbnails(scrollToEnd = true))
    }

    /**
     * 添加图片并同时进入编辑模式
     */
    fun addPhotoAndEdit(originalPath: String) {
        if (!canAddMore()) {
            emitEvent(UiEvent.PhotoLimitReached)
            return
        }
        _photoList.add(MultiPhotoItem(originalPath = originalPath))
        // The new photo is always appended last, so its index is size - 1; for example, adding to
        // a list of 2 gives index 2.
        val newIndex = _photoList.size - 1
        isEditMode = true
        selectedIndex = newIndex
        // 发送事件：刷新缩略图 + 进入编辑模式
        viewModelScope.launch {
            // One coroutine emits both events in sequence, so the thumbnail refresh always reaches
            // collectors before EnterEditMode.
            _uiEvent.emit(UiEvent.RefreshThumbnails())
            _uiEvent.emit(UiEvent.EnterEditMode(newIndex, _photoList[newIndex]))
        }
    }

    fun canAddMore(): Boolean = _photoList.size < MAX_PHOTOS

    fun selectPhoto(index: Int) {
        // Out-of-range indexes, including -1, are ignored and send no event.
        if (index < 0 || index >= _photoList.size) return
        isEditMode = true
        selectedIndex = index
        emitEvent(UiEvent.EnterEditMode(index, _photoList[index]))
    }

    /**
     * 删除图片
     * - 编辑模式下删除：同步切换 edit 中
     * - 删除后列表为空时退出编辑模式
     * - 首张图片不允许删除
     */
    fun deletePhoto(index: Int): MultiPhotoItem? {
        if (index < 0 || index >= _photoList.size) return null
        val item = _photoList[index]
        // The entry photo cannot be removed; null then tells the caller nothing was deleted, just
        // as for an out-of-range index.
        if (item.isFirstPhoto) return null

        val removed = _photoList.removeAt(index)
        if (isEditMode) {
            // The editor stays on the same slot, which now holds the next photo, or moves to the
            // new last photo when the last one was removed. For example, removing index 2 of 3
            // leaves size 2, so the selection becomes 1. The value is -1 only if the list became
            // empty.
            val newIdx = if (index < _photoList.size) index else if (_photoList.isNotEmpty()) _photoList.size - 1 else -1
            if (newIdx >= 0) {
                selectedIndex = newIdx
                viewModelScope.launch {
                    _uiEvent.emit(UiEvent.RefreshThumbnails())
                    _uiEvent.emit(UiEvent.EnterEditMode(newIdx, _photoList[newIdx]))
                }
            } else {
                // Nothing is left to edit, so editing ends and the selection is cleared.
                exitEditMode()
            }
        } else {
            emitEvent(UiEvent.RefreshThumbnails())
        }
        return removed
    }

    /**
     * 更新指定图片的裁剪图路径
     */
    fun updateCroppedPath(index: Int, croppedPath: String?) {
        if (index < 0 || index >= _photoList.size) return
        // The item is replaced by a copy instead of being changed in place, so the adapter's
        // content comparison sees a difference; a null croppedPath is stored as given.
        _photoList[index] = _photoList[index].copy(croppedPath = croppedPath)
        emitEvent(UiEvent.RefreshThumbnails())
    }

    fun exitEditMode() {
        isEditMode = false
        selectedIndex = -1
        emitEvent(UiEvent.ExitEditMode)
    }

    // ── 退出确认 ──────────────────────────────────────────────────────────────

    /**
     * 关闭入口
     * - 仅 1 张图：直接结束
     * - 有新增图：弹出确认弹窗
     */
    fun handleClose() {
        // A single photo means only the entry photo exists, so the screen can close without
        // asking; with two or more, the user must confirm.
        if (_photoList.size <= 1) {
            emitEvent(UiEvent.FinishCanceled)
        } else {
            emitEvent(UiEvent.ShowExitDialog)
        }
        // Logged on every close attempt, whichever event was sent, together with the current photo
        // count.
        FirebaseLogger.logEvent(
            "Photograph_Add_More_Close",
            mapOf("photoCount" to _photoList.size)
        )
    }

    // ── 解题 ──────────────────────────────────────────────────────────────────

    fun startSolve() {
        // A second call while preparation is still running does nothing.
        if (isSolving) return
        isSolving = true

        // The loading dialog is shown at once; both the failure path and OCR success dismiss it
        // with postValue.
        loadingChange.showDialog.postValue(StringUtils.getString(R.string.analyzing))

        // This needs at least one photo, because processedPaths[0] runs before the coroutine's try
        // block; index 0 is the entry photo, so it becomes the primary image.
        val processedPaths = _photoList.map { it.getDisplayPath() }
        val primaryPath = processedPaths[0]
        // Stored so that primaryImagePath and handleSolveEvent refer to the path this solve uses.
        firstCropPath = primaryPath

        // Everything after the primary photo; for example, 3 photos give 2 extra paths, and 1
        // photo gives none.
        val extraPhotoPaths: List<String> = if (processedPaths.size > 1) processedPaths.subList(1, processedPaths.size) else emptyList()

        // 创建题目记录，预上传额外图片并写入 SolvedProblem，再回主线程发起解题
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val vm = App.solveVMV3
                // cleanup is switched onto Main from the IO coroutine and finishes before new ids
                // are generated.
                withContext(Dispatchers.Main) { vm.cleanup() }
                val qId = AppResolveDetailViewModelV3.generateQuestionId()
                val now = System.currentTimeMillis()
                // The answer id is the question id, then '#', then the creation time; for example,
                // question q1 at 1000 ms gives q1#1000. The same time stamps both stored records.
                val ansId = qId + "#" + now

                // The ids are set before any request, so handleSolveEvent, activeQuestionId and
                // activeAnswerId refer to this solve; the previous question text is cleared.
                currentQuestionId = qId
                currentAnswerId = ansId
                currentQuestionText = null
                FirebaseLogger.logEvent(
                    "Question_RequestOCR",
                    mapOf("questionId" to qId, "answerId" to ansId)
                )

                // 创建题目记录
                val multiPhotoUrlsJson = if (extraPhotoPaths.isNotEmpty()) GsonUtils.toJson(extraPhotoPaths) else ""
                val renderProtocol = SolveAIModelConfig.renderProtocolForNewSolve()
                currentRenderProtocol = renderProtocol
                // The record is saved first with status -1 and the local extra paths as JSON, or
                // an empty string for a single photo; uploaded URLs replace them later only if the
                // upload returns any.
                val problem = SolvedProblem(
                    questionId = qId,
                    imagePath = primaryPath,
                    timestamp = now,
                    status = -1,
                    apiVersion = "v9",
                    multiPhotoImageUrls = multiPhotoUrlsJson,
                    multiPhotoCount = processedPaths.size,
                    questionRenderProtocol = renderProtocol
                )
                solvedProblemRepository.save(problem)
                // Plus users get their remembered model, normalized against whether the render
                // protocol allows several models; when nothing is stored, the preference read
                // defaults to Fennevan.
                val aiModelName = if (CacheUtil.isPlusUser) {
                    SolveAIModelConfig.normalizeRememberedModel(
                        Preferences.global.getString(
                            "userSelectMoreAIType",
                            MoreAIType.Fennevan.value
                        ),
                        SolveAIModelConfig.shouldEnableMultiModelForRenderProtocol(renderProtocol)
                    )
                } else {
                    // Non-Plus users always solve with the Fennevan model, whatever preference is
                    // stored.
                    MoreAIType.Fennevan.value
                }
                // Attempt 0 is stored with an empty stream before any upload, so the answer row
                // already exists when the solve starts.
                answerAttemptDao.insertAttempt(
                    AnswerAttemptEntity(
                        questionId = qId,
                        answerId = ansId,
                        attemptNo = 0,
                        status = 1,
                        streamContent = "",
                        answerDisplayModel = aiModelName,
                        createdAt = now,
                        updatedAt = now
                    )
                )

                // 额外图片上传
                val uploadedUrls = if (extraPhotoPaths.isNotEmpty()) {
                    // An empty result leaves the saved record holding the local paths.
                    uploadExtraPhotos(extraPhotoPaths)
                } else emptyList()

                // 更新 SolvedProblem 补充额外图片 URL
                if (uploadedUrls.isNotEmpty()) {
                    val urlsJson = GsonUtils.toJson(uploadedUrls)
                    // The record is read again by question id; if none is found, the URLs are not
                    // stored but the solve still goes ahead.
                    val existing = solvedProblemRepository.getByQuestionId(qId)
                    if (existing != null) {
                        existing.multiPhotoImageUrls = urlsJson
                        existing.multiPhotoCount = processedPaths.size
                        solvedProblemRepository.save(existing)
                    }
                }

                // 回主线程发起 OCR 解题，结果经 onSolveEventFromBase 回调
                withContext(Dispatchers.Main) {
                    // The timer starts just before the request, so OCR_recognition_time in
                    // handleSolveEvent excludes saving and uploading.
                    ocrRequestStartTime = System.currentTimeMillis()
                    startSolveWithPhotos(qId, ansId, aiModelName, vm, primaryPath, uploadedUrls)
                }
            } catch (e: Exception) {
                // Any exception during cleanup, saving or uploading lands here: the dialog is
                // hidden with postValue, which works off the main thread, and SolveFailed is sent
                // on Main.
                LogUtils.debugInfo("MultiPhotoViewModel", "解题失败: ${e.message}")
                loadingChange.dismissDialog.postValue(true)
                withContext(Dispatchers.Main) {
                    emitEvent(UiEvent.SolveFailed)
                }
            } finally {
                // This runs on success as well, so isSolving is cleared once preparation ends and
                // startSolve can run again from that point.
                isSolving = false
            }
        }
    }

    // ── OcrSolveBaseViewModel 抽象方法 ────────────────────────────────────

    override fun emitFuzzyEditorEvent(questionText: String?, suggestions: List<String>) {
        // These three overrides only turn base-class signals into UiEvents on the same uiEvent
        // flow; they launch because emit suspends.
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowOcrFuzzyEditor(questionText, suggestions))
        }
    }

    override fun emitOcrFailEvent() {
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowOcrFailDialog)
        }
    }

    override fun emitSupplementSheetEvent() {
        viewModelScope.launch {
            _uiEvent.emit(UiEvent.ShowOcrSupplementSheet)
        }
    }

    /**
     * Null until the first startSolve sets firstCropPath.
     */
    override val primaryImagePath: String? get() = firstCropPath

    // ── OcrSolveBaseViewModel 事件处理（OcrEvent / ErrorEvent） ──────────

    override fun onSolveEventFromBase(event: SolveDetailV9Event) {
        // Forwarded unchanged; all handling is in handleSolveEvent.
        handleSolveEvent(event)
    }

    // ── 多图 ID 引用 ──────────────────────────────────────────────────────────

    val activeQuestionId: String? get() = currentQuestionId
    val activeAnswerId: String? get() = currentAnswerId

    // ── 辅助 ──────────────────────────────────────────────────────────────────

    fun emitEvent(event: UiEvent) {
        // The caller does not wait for collectors, and each call launches its own coroutine.
        viewModelScope.launch { _uiEvent.emit(event) }
    }

    // ── 多图上传（逐张预签名） ────────────────────────────────────────────────

    fun getMimeType(name: String): String = when {
        // The type is chosen from the file extension, ignoring case; for example, IMG.JPEG gives
        // image/jpeg, and unknown or missing extensions give application/octet-stream.
        name.lowercase().endsWith(".webp") -> "image/webp"
        name.lowercase().endsWith(".png") -> "image/png"
        name.lowercase().endsWith(".jpg") || name.lowercase().endsWith(".jpeg") -> "image/jpeg"
        else -> "application/octet-stream"
    }

    /**
     * Hex MD5 → Base64
     */
    fun md5HexToBase64(md5Hex: String): String {
        // Expects an even number of hex digits after trimming, and each pair becomes one byte; for
        // example, "0a1b" gives bytes 10 and 27, which encode to "Chs=". A non-hex pair makes
        // toInt(16) throw, and uploadOnePresigned catches that.
        val bytes = ByteArray(md5Hex.trim().lowercase().length / 2)
        val clean = md5Hex.trim().lowercase()
        var i = 0
        while (i < clean.length) {
            bytes[i / 2] = clean.substring(i, i + 2).toInt(16).toByte()
            i += 2
        }
        // NO_WRAP keeps the Base64 result free of line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * 上传额外图片并返回 URL 列表
     */
    suspend fun uploadExtraPhotos(filePaths: List<String>): List<String> = withContext(Dispatchers.IO) {
        uploadExtraPhotosBody(filePaths)
    }

    /**
     * 单图上传预签名 URL
     *
     * @param file 已压缩的文件
     * @param md5Hex 预计算的 MD5 十六进制字符串
     * @param contentType 内容类型
     * @param uploadUrl 预签名上传 URL
     * @return 是否上传成功
     */
    suspend fun uploadOnePresigned(file: File, md5Hex: String, contentType: String, uploadUrl: String): Boolean =
        withContext(Dispatchers.IO) {
            // Checked before touching the file, so a cancelled upload stops at once.
            ensureActive()
            // A missing or empty file counts as a failure and no request is sent.
            if (!file.exists() || file.length() <= 0L) return@withContext false

            // MD5 使用文件级计算（由 uploadExtraPhotos 调用处传入），此处转换为 Base64
            val md5Base64 = try {
                md5HexToBase64(md5Hex)
            } catch (e: Exception) {
                // Cancellation is rethrown so that coroutine cancellation still propagates; any
                // other error is logged and counts as a failure.
                if (e is CancellationException) throw e
                FirebaseLogger.logEvent("image_md5_prepare_err", mapOf("error" to (e.message ?: "")))
                return@withContext false
            }

            // If contentType cannot be parsed, the result is null and the body is sent without a
            // media type.
            val mediaType = contentType.toMediaTypeOrNull()
            val body = file.asRequestBody(mediaType)
            try {
                ensureActive()
                val resp = apiService.uploadByPutUrl(uploadUrl, md5Base64, contentType, body)
                // Both isSuccessful and one of 200, 201 or 204 are required; for example, a 202
                // counts as a failure even though it is a 2xx code.
                resp.isSuccessful && (resp.code() in setOf(200, 201, 204))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                FirebaseLogger.logEvent("image_upload_request_err", mapOf("error" to (e.message ?: "")))
                false
            }
        }

    // ── 解题事件处理 ──────────────────────────────────────────────────────────

    fun handleSolveEvent(event: SolveDetailV9Event) {
        // Events that arrive before startSolve has set the ids and the primary path are ignored.
        val qId = currentQuestionId ?: return
        val ansId = currentAnswerId ?: return
        val cropPath = firstCropPath ?: return
        when (event) {
            is SolveDetailV9Event.InitEvent -> {
                // InitEvent only logs the submit events for the entry source.
                logSubmitEvents()
            }
            is SolveDetailV9Event.OcrEvent -> {
                currentQuestionText = event.questionText
                // Elapsed time is logged only after startSolve has started the timer; 0 means no
                // start was recorded.
                if (ocrRequestStartTime > 0) {
                    val ocrDuration = System.currentTimeMillis() - ocrRequestStartTime
                    FirebaseLogger.logEvent(
                        "OCR_recognition_time",
                        mapOf("use_time" to ocrDuration, "isMultiPic" to true)
                    )
                }
                FirebaseLogger.logEvent("OCR_recognition_success")
                // Once text is recognised, solveEventJob is cancelled and cleared, the dialog is
                // hidden, and navigation uses the ids and crop path captured at the top.
                solveEventJob?.cancel()
                solveEventJob = null
                loadingChange.dismissDialog.postValue(true)
                // 跳转 detail 页
                viewModelScope.launch {
                    _uiEvent.emit(
                        UiEvent.NavigateToDetail(
                            questionId = qId,
                            answerId = ansId,
                            cropPath = cropPath,
                            fromScan = fromScan,
                            isMultipleMode = isMultipleMode
                        )
                    )
                }
            }
            is SolveDetailV9Event.ErrorEvent -> {
                solveEventJob?.cancel()
                solveEventJob = null
                // Clearing isSolving lets the user start another solve.
                isSolving = false
                val isServerError = event.errorType == SolveDetailV9Event.ErrorEvent.ErrorType.SERVER_ERROR

                // 共用错误处理
                handleOcrFail(event.errorType, event.contentSection ?: event.statusCode.toString())
                // The shared failure steps run first: the failure is handled and reported, and
                // this attempt's stored OCR data is deleted. contentSection falls back to the
                // status code as text.
                reportSolveFail(event.errorType, qId, ansId)
                deleteCurrentOcrData(qId, ansId)

                // SERVER_ERROR → 细粒度判定（共用逻辑在 base 类）
                if (isServerError && shouldHandleFineGrainedOcrError()) {
                    // FUZZY and INCOMPLETE server errors take the fine-grained path and return, so
                    // the generic error event below is not sent; other codes fall through.
                    val ocrErrorCode = OcrErrorCode.fromCode(event.ocrErrorCode)
                    when (ocrErrorCode) {
                        OcrErrorCode.FUZZY, OcrErrorCode.INCOMPLETE -> {
                            handleFineGrainedOcrError(event.ocrErrorCode)
                            return
                        }
                        else -> {}
                    }
                }

                // Otherwise the generic error event is emitted on Main, flagged with whether the
                // error type was SERVER_ERROR.
                viewModelScope.launch {
                    withContext(Dispatchers.Main) {
                        emitSolveErrorEvent(isServerError)
                    }
                }
            }
            else -> {}
        }
    }

    /** 上报提交埋点（区分拍照/上传入口） */
    fun logSubmitEvents() {
        // Photograph_Upload_Submit is always sent; the second event depends on whether the page
        // was opened from the camera.
        FirebaseLogger.logEvent("Photograph_Upload_Submit")
        if (fromScan) {
            FirebaseLogger.logEvent("Photograph_TakePhoto_sublit")
        } else {
            FirebaseLogger.logEvent("Photograph_Upload_Submit_new")
        }
    }
}

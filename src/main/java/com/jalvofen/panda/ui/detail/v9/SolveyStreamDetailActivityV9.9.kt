package com.jalvofen.panda.ui.detail.v9

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.util.quota.FreeSolveQuotaManager
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(),
    SolveDetailHelper {
    // 当前答案的 answerId，用于忽略非当前答案的回调
    private var currentAnswerId: String? = null

    private var answersAdapter: AnswersPagerAdapterV9? = null

    // 多图展示时的图片路径列表
    private var displayedImagePaths: List<String>? = null

    // 多图 ViewPager2 的页面监听（用于切页时更新指示 / 上报）
    private var multiPhotoPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private var selectedModelIndex: Int = 0
    /**
     * Null until setPageShowFinalTime runs; afterwards it holds epoch milliseconds.
     */
    private var pageShowFinalTime: Long? = null

    // answer 遮罩当前是否处于展示态
    private var isAnswerOcclusionVisible = false

    // 无广告实验下遮罩是否已展示过
    private var isOcclusionNoAdsShown = false

    // 遮罩的 layoutListener 引用（用于在遮罩消失时 remove，避免泄漏）
    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    private val pendingAnswerIds: MutableSet<String> = mutableSetOf()

    private val deferredFirst = lazy { mutableSetOf<String>() }

    // 加载和展示图片
    fun displayImage(imagePath: String?) {
        // Null or empty paths hide the image area. Every exit path of this method, including
        // failures, ends in scheduleLayoutAfterInfo so the layout below the image is always
        // recomputed.
        if (imagePath.isNullOrEmpty()) {
            mDatabind.layoutImage.visibility = View.GONE
            scheduleLayoutAfterInfo()
            return
        }

        mDatabind.layoutImage.visibility = View.VISIBLE

        try {
            // 以 http:// 或 https:// 开头的走网络加载，其余按本地文件路径处理
            val isHttp = imagePath.startsWith("http://") || imagePath.startsWith("https://")
            var requestBuilder = if (isHttp) {
                Glide.with(this)
                    .load(imagePath)
            } else {
                val answerFile = File(imagePath)
                if (!answerFile.exists()) {
                    LogUtils.debugInfo(TAG, "图片文件不存在: $imagePath")
                    mDatabind.layoutImage.visibility = View.GONE
                    scheduleLayoutAfterInfo()
                    return
                }
                Glide.with(this).load(answerFile)
            }

            requestBuilder = requestBuilder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?,
                    target: Target<Drawable>, isFirstResource: Boolean,
                ): Boolean {
                    LogUtils.debugInfo(TAG, "图片加载失败: $imagePath, error: ${e?.message}")
                    mDatabind.layoutImage.visibility = View.GONE
                    scheduleLayoutAfterInfo()
                    // Returning true marks the failure as handled, so Glide does not pass the
                    // error on to the ImageView target; the whole image area is hidden instead.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any,
                    target: Target<Drawable>?, dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    LogUtils.debugInfo(TAG, "图片加载成功: $imagePath")
                    // While thinkingView is showing, the image area is not made visible from here.
                    // Layout is still rescheduled.
                    val thinkingVisible = mDatabind.thinkingView.visibility == View.VISIBLE
                    if (!thinkingVisible) {
                        mDatabind.layoutImage.visibility = View.VISIBLE
                    } else {
                        LogUtils.debugInfo(TAG, "onResourceReady: thinkingView 展示中，跳过 visibility 设置")
                    }
                    scheduleLayoutAfterInfo()
                    // Returning false lets Glide set the loaded drawable into viewImage as usual.
                    return false
                }
            })
            requestBuilder.into(mDatabind.viewImage)
        } catch (e: Exception) {
            val message = "加载图片失败: $imagePath, error: ${e.message}"
            LogUtils.debugInfo(TAG, message)
            mDatabind.layoutImage.visibility = View.GONE
            scheduleLayoutAfterInfo()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setLayoutAnswerOcclusion(visible: Boolean) {
        if (visible) {
            // When no occlusion is needed, visible = true changes nothing here except the
            // annotation check below.
            if (isNeedShowAnswerOcclusion()) {
                isAnswerOcclusionVisible = true
                if (AdGate.isNoAdsExperiment) {
                    isOcclusionNoAdsShown = true
                }
                // The app bar is expanded without animation before the scroll flags are cleared,
                // so the toolbar cannot stay stuck collapsed under the occlusion.
                mDatabind.appBarLayout.setExpanded(true, false)

                // 遮罩期间 toolbar 不随内容滚动：scrollFlags 置 0
                (mDatabind.layoutTop.layoutParams as? AppBarLayout.LayoutParams)?.let { lp ->
                    lp.scrollFlags = 0
                    // Reassigning layoutParams is what makes the changed scroll flags take effect.
                    mDatabind.layoutTop.layoutParams = lp
                }

                // 非无广告实验组记录遮罩已展示
                if (!AdGate.isNoAdsExperiment) {
                    // Only the non-experiment group persists this flag. The no-ads group tracks it
                    // in memory through isOcclusionNoAdsShown.
                    preferences.putBoolean("isShowAnswerOcclusion", true)
                }

                refreshOcclusionState()
            }
        } else {
            // 关闭 blurOcclusion 模糊效果
            mDatabind.blurOcclusion.setBlurEnabled(false)
            // 隐藏遮罩本身
            mDatabind.layoutAnswerOcclusion.visibility = View.GONE
            // 清理 layoutListener
            layoutChangeListener?.let { mDatabind.layoutTop.removeOnLayoutChangeListener(it) }
            // Cleared so a later show starts without a stale listener.
            layoutChangeListener = null
            // 恢复 toolbar 的可滚动行为
            (mDatabind.layoutTop.layoutParams as? AppBarLayout.LayoutParams)?.let { lp ->
                lp.scrollFlags =
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                mDatabind.layoutTop.layoutParams = lp
            }

            // Restores tapping on the input once the occlusion is gone.
            mDatabind.fennevanInputView.editTextView.isClickable = true
        }
        // 无广告实验下：额度受限时隐藏批注入口，遮罩关闭时刷新入口
        if (AdGate.isNoAdsExperiment) {
            // A quota block hides the annotation entry whether the occlusion is opening or
            // closing. The entry is refreshed only on close.
            if (isAnnotationBlockedByQuota()) {
                hideAnnotationEntry()
            } else if (!visible) {
                refreshAnnotationEntry()
            }
        }
    }

    fun setPageShowFinalTime() {
        pageShowFinalTime = System.currentTimeMillis()
    }

    override fun setPagerHeightWrap(position: Int, modelType: String?) {
    }

    override fun scrollOuterToBottom() {
    }

    override fun setFeedback(feedBack: String) {
        LogUtils.debugInfo(TAG, "设置反馈: $feedBack")
    }

    override fun showBottomAsk() {
        //底部提问框
        mDatabind.fennevanInputView.editTextView.isEnabled = true
        syncBottomAskVisibility(requestShow = true)

    }

    fun syncThinkingViewForAnswer(answerId: String) {
        if (isFinishing || isDestroyed) return
        // Callbacks for an answer that is no longer current are dropped, so a late stream cannot
        // rebind the thinking view.
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo(TAG, "syncThinkingViewForAnswer: 忽略非当前答案: answerId=$answerId, current=$currentAnswerId")
            return
        }
        // The bind runs later on the main thread, not within this call.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { bindThinkingModel(answerId) }
        }
    }

    /**
     * 额度锁：服务端失败后标记失败并同步锁定状态（仅无广告实验组）。
     */
    suspend fun syncQuotaLockAfterServerFailure() {
        if (!AdGate.isNoAdsExperiment) return
        // The server failure is recorded before the lock state is resolved.
        withContext(Dispatchers.IO) {
            FreeSolveQuotaManager.markServerFailed(mViewModel.questionId)
        }
        val isLocked = resolveQuotaLocked(false)
        withContext(Dispatchers.Main) {
            // This path only ever shows the occlusion; it never hides it.
            if (isLocked) setLayoutAnswerOcclusion(true)
        }
    }

    /**
     * 额度锁：成功渲染答案前同步锁定状态（仅无广告实验组）。
     */
    suspend fun syncQuotaLockBeforeSuccessRender() {
        if (!AdGate.isNoAdsExperiment) return
        val isLocked = resolveQuotaLocked(true)
        withContext(Dispatchers.Main) {
            if (isLocked) setLayoutAnswerOcclusion(true)
        }
    }

    /**
     * 绑定 AnswerDisplayModel 到 thinkingView，找不到时使用 Fennevan。
     */
    private fun bindThinkingModel(answerId: String) {
        // Falls back to Fennevan when there is no adapter, no answer with this id, or no display
        // model.
        val displayModel = answersAdapter?.getAllData()
            ?.firstOrNull { it.answerId == answerId }?.answerDisplayModel
            ?.let { normalizeDisplayModel(it) }
            ?: MoreAIType.Fennevan.value
        mDatabind.thinkingView.setAnswerDisplayModel(displayModel)
    }

    /**
     * 显示 thinkingView；非当前答案的请求会被忽略。
     */
    fun showThinkingView(answerId: String) {
        if (isFinishing || isDestroyed) return
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo(TAG, "忽略非当前答案的showThinkingView: answerId=$answerId, current=$currentAnswerId")
            return
        }
        // The model is bound before the view becomes visible, so a previous answer's model is not
        // shown.
        bindThinkingModel(answerId)
        mDatabind.thinkingView.visibility = View.VISIBLE
        mDatabind.thinkingView.showWaitState()

    }

    companion object {
        private const val TAG = "v9Tag"
    }

    /**
     * 多图展示：一张走单图逻辑，多张用 ViewPager2 + 页码指示
     *
     * @param imagePaths 图片路径列表（可以是本地路径或 URL）
     */
    private fun displayMultiImages(imagePaths: List<String>) {
        if (imagePaths.isEmpty()) {
            mDatabind.layoutImage.visibility = View.GONE
            scheduleLayoutAfterInfo()
            return
        }

        // 单张时走单图展示逻辑
        if (imagePaths.size == 1) {
            displayImage(imagePaths[0])
            return
        }

        // 多张：ViewPager2
        displayedImagePaths = imagePaths

        mDatabind.layoutImage.visibility = View.VISIBLE
        mDatabind.viewImage.visibility = View.GONE
        mDatabind.vpMultiPhoto.visibility = View.VISIBLE
        mDatabind.tvPhotoIndicator.visibility = View.VISIBLE

        val adapter = MultiPhotoImageAdapter(imagePaths) { position ->
            showPhotoViewerAt(position)
        }
        mDatabind.vpMultiPhoto.adapter = adapter

        // 更新页码指示
        updatePhotoIndicator(0, imagePaths.size)

        // 避免重复注册
        multiPhotoPageChangeCallback?.let { mDatabind.vpMultiPhoto.unregisterOnPageChangeCallback(it) }

        // 切页时更新指示并上报
        multiPhotoPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Position is zero-based, matching the initial updatePhotoIndicator(0, size) call.
                updatePhotoIndicator(position, imagePaths.size)
                FirebaseLogger.logEvent(
                    "Solve_Question_Swipe",
                    mapOf(
                        "questionId" to (mViewModel.questionId ?: ""),
                        "position" to position,
                        "total" to imagePaths.size
                    )
                )
            }
        }
        multiPhotoPageChangeCallback?.let {
            mDatabind.vpMultiPhoto.registerOnPageChangeCallback(it)
        }

        scheduleLayoutAfterInfo()
    }

}

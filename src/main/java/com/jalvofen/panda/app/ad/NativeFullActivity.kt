package com.jalvofen.panda.app.ad

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.ads.nativead.NativeAd
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.helper.NativeHistoryAdHelper
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.databinding.ActivityNativeFullBinding

/**
 * 原生广告全屏展示页面
 *
 * 功能特点：
 * - 全屏展示原生广告
 * - 支持返回键和关闭按钮
 * - 延迟显示关闭按钮机制
 * - 广告点击事件处理
 * - Debug模式下立即显示关闭按钮
 * - 手势导航栏适配
 */
class NativeFullActivity : AppCompatActivity() {

    companion object {
        /**
         * 创建主线程Handler
         * Create main thread Handler
         */
        private fun createMainHandler(): Handler {
            // The main looper makes the delayed runnable run on the UI thread, where it changes
            // view visibility.
            return Handler(Looper.getMainLooper())
        }

        /**
         * 处理窗口边距（支持手势导航栏）
         * Handle window insets (支持手势导航栏)
         */
        private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // Padding the root by the system-bar insets keeps the ad clear of status and
            // navigation bars under edge-to-edge. The insets are returned unconsumed, so children
            // still receive them.
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // 确保广告内容不会被导航栏遮挡
            // Ensure ad content is not covered by navigation bar
            v.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
            )

            return insets
        }

        /**
         * 延迟显示关闭按钮
         * Show close button after delay
         */
        private fun showCloseButtonDelayed(activity: NativeFullActivity) {
            try {
                // 检查Activity状态
                // Check activity state
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.mBinding.ivClose.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                LogUtils.debugInfo(activity.tag, "倒计时回调执行异常: ${e.message}")
            }
        }

        /**
         * 广告点击事件处理
         * Handle ad click event
         */
        private fun onAdClicked(activity: NativeFullActivity, nativeAdView: View) {
            LogUtils.debugInfo(activity.tag, "原生广告被点击")
        }

        /**
         * 关闭按钮点击事件处理
         * Handle close button click event
         */
        private fun onCloseClick(activity: NativeFullActivity, view: View) {
            // The tap target is viewClose, but the gate is ivClose's visibility, so taps before
            // the countdown ends are ignored.
            if (activity.mBinding.ivClose.visibility == View.VISIBLE) {
                // 关闭Activity
                activity.handleAdClose()
                activity.finish()
            }
        }
    }

    // ================== 变量和生命周期方法 ================== //
    // ================= Variables and lifecycle methods ================= //

    /**
     * 日志标签
     * Log tag
     */
    private val tag = "NativeFullActivity"

    /**
     * 视图绑定对象
     * View binding object
     */
    lateinit var mBinding: ActivityNativeFullBinding

    /**
     * 主线程Handler，用于延迟显示关闭按钮
     * Main thread handler for delayed tasks
     */
    val mainHandler: Handler by lazy { createMainHandler() }

    /**
     * 关闭按钮延迟显示时间（单位：秒）
     * 用于控制关闭按钮的显示时机
     * Close button delay (in seconds)
     * Controls the timing for showing close button
     */
    private var videoDuration: Float = 5.0F

    /**
     * 媒体内容宽高比
     * Media content aspect ratio
     */
    private var aspectRatio: Float? = null

    /**
     * 应用媒体内容信息
     * Apply media content information
     */
    fun applyMediaContent(nativeAd: NativeAd) {
        // Without media content, the close delay stays at its default 5 s and aspectRatio stays
        // null.
        val mediaContent = nativeAd.mediaContent ?: return

        aspectRatio = mediaContent.aspectRatio
        // This can only shorten the delay: a 3.2 s video gives 3.2 s, while a 12 s video keeps 5
        // s. It must run before scheduleCloseButton, which reads videoDuration.
        if (mediaContent.hasVideoContent() && mediaContent.duration < videoDuration) {
            videoDuration = mediaContent.duration
        }

        LogUtils.debugInfo(tag, "获取广告媒体信息，mediaAspectRatio:$aspectRatio videoDuration:$videoDuration ")
    }

    /**
     * 安排关闭按钮延迟显示
     * Schedule close button delayed display
     */
    fun scheduleCloseButton() {
        // 计算倒计时：视频时长 * 1000 毫秒，Debug模式下为0
        // Calculate countdown: video duration * 1000 milliseconds, 0 for debug mode
        videoDuration = if (AppConstantInfo.isDebug) 0f else videoDuration

        // Seconds become milliseconds, e.g. 5.0F gives 5000 ms and 3.2F gives 3200 ms. In debug
        // the delay is 0, so the button shows on the next main-loop pass.
        mainHandler.postDelayed({
            showCloseButtonDelayed(this@NativeFullActivity)
        }, (videoDuration * 1000L).toLong())
    }

    /**
     * 显示原生广告
     * Show native ad
     */
    fun showNativeAd() {
        val ad = NativeHistoryAdHelper.ad
        val nativeAd = ad.getCurrentAd()

        if (nativeAd != null) {
            // 设置原生广告视图
            // Set native ad view
            mBinding.template.setNativeAd(nativeAd)
            LogUtils.debugInfo(tag, "原生广告设置成功")

            // 添加广告点击监听
            // Add ad click listener
            mBinding.template.setOnClickListener { view ->
                onAdClicked(this@NativeFullActivity, view)
            }

            // 应用媒体内容信息
            // Apply media content info
            applyMediaContent(nativeAd)

            // 安排关闭按钮显示
            // Schedule close button display
            scheduleCloseButton()
        } else {
            // 广告为空时关闭Activity
            // Close Activity when ad is null
            LogUtils.debugInfo(tag, "原生广告为空，关闭Activity")
            // A null ad is reported as a show failure and the screen closes at once. No close
            // countdown is scheduled.
            ad.handleAdShowFail()
            finish()
        }
    }

    /**
     * 设置事件监听器
     * Setup event listeners
     */
    private fun setupListeners() {
        // 设置返回键处理
        // Setup back press handler
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is always enabled, so back never closes the screen by itself. Until
                // ivClose is visible, back does nothing.
                if (mBinding.ivClose.visibility == View.VISIBLE) {
                    handleAdClose()
                    finish()
                }
            }
        })

        // 使用伴生对象方法处理点击事件
        // Use companion method to handle click event
        mBinding.viewClose.setOnClickListener { view ->
            onCloseClick(this@NativeFullActivity, view)
        }
    }

    /**
     * 拦截按键：关闭按钮未显示时消费按键事件
     * Intercept key events while close button is hidden
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils.debugInfo(tag, "onKeyDown 调用")

        // While ivClose is GONE, every key is consumed. Any other visibility falls through to the
        // default handling.
        if (mBinding.ivClose.visibility == View.GONE)
            return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 处理广告关闭事件
     * Handle ad close event
     */
    fun handleAdClose() {
        // Once the activity is destroyed, the close is no longer reported to the helper.
        if (isDestroyed) {
            LogUtils.debugInfo(tag, "Activity已销毁，跳过handleAdClose")
            return
        }

        val ad = NativeHistoryAdHelper.ad
        ad.handleAdClosed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        mBinding = ActivityNativeFullBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // 处理窗口边距（手势导航栏适配）
        // Handle window insets (gesture navigation bar adaptation)
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { v, insets ->
            applyWindowInsets(v, insets)
        }

        // Listeners are attached before showNativeAd, which may finish the activity immediately
        // when no ad is available.
        setupListeners()
        showNativeAd()
    }

    /**
     * Pending callbacks are removed before the ad view is destroyed, so the delayed runnable
     * cannot touch a torn-down binding.
     */
    override fun onDestroy() {
        // 清理Handler回调避免内存泄漏
        // Clean up handler callbacks to prevent memory leaks
        mainHandler.removeCallbacksAndMessages(null)

        // 销毁原生广告
        // Destroy native ad
        mBinding.template.destroyNativeAd()

        super.onDestroy()
    }

}

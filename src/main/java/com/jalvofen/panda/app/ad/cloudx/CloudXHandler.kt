/*
 * Brings the CloudX SDK up by deferring until the default network is validated and by retrying
 * after failures judged transient. Every path goes through startInit, which queues the caller's
 * callback, schedules a network recheck, or calls CloudX.initialize. Rechecks, forced attempts and
 * retries come back to startInit through posts on the main looper. The shared flags and the two
 * delay indexes keep at most one delayed recheck and one retry timer outstanding. Completion
 * callbacks are held in pendingCallbacks until the first successful initialization sets sdkReady,
 * and after that they run at once.
 */
package com.jalvofen.panda.app.ad.cloudx

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppConstantInfo
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXInitializationConfiguration
import io.cloudx.sdk.CloudXInitializationListener
import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.CloudXSdkConfiguration

/**
 * CloudX 初始化入口和通用重试策略。
 *
 * # 初始化策略
 * - [initCloudX] 是正常入口；[forceInitCloudX] 跳过网络检查，仅在网络多轮重查未就绪后保底调用。
 * - 网络未 validated 时会重查，多轮未就绪则保底调用 [forceInitCloudX]。
 *
 * # 重试策略
 * - 网络重查：2s、5s。
 * - 初始化失败且为可重试错误：5s、15s、30s。
 * - 所有定时重试都会通过 mainHandler 回到主线程再调用 CloudX SDK。
 */
object CloudXHandler {

    /**
     * Timers post here, so rechecks, forced attempts and retries reach the SDK on the main thread
     * whichever thread started them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Delays for successive network rechecks, about 7 s in total. Once both are used, the next
     * unvalidated check forces initialization instead and the index returns to 0.
     */
    private val networkRecheckDelaysMs = longArrayOf(2_000L, 5_000L)
    /**
     * The index is reset only on success. After three scheduled retries, any further retryable
     * failure only logs a give-up event.
     */
    private val initRetryDelaysMs = longArrayOf(5_000L, 15_000L, 30_000L)

    /**
     * True from the start of an attempt until a failure or exception clears it, so isInit also
     * reports true while the SDK is still initializing.
     */
    @Volatile
    private var initialized = false

    @Volatile
    private var networkRecheckIndex = 0

    @Volatile
    private var initRetryIndex = 0

    /**
     * Set when a recheck is posted and cleared when it fires, so concurrent unvalidated calls do
     * not stack timers.
     */
    @Volatile
    private var networkRecheckPending = false

    @Volatile
    private var initRetryPending = false

    /**
     * Becomes true on the first successful initialization and is never cleared here, so callbacks
     * that arrive later run immediately instead of being queued.
     */
    @Volatile
    private var sdkReady = false

    /**
     * Holds callbacks from callers that arrived before any initialization succeeded. It is guarded
     * by the object's monitor and emptied by flushPendingCallbacks.
     */
    private val pendingCallbacks = mutableListOf<() -> Unit>()

    /**
     * 常规入口：尊重网络初始化条件，网络未 validated 时先重试一小段时间。
     */
    fun initCloudX(context: Context, onCompleteCallBack: (() -> Unit)? = null) {
        // The application context is what the delayed retries capture, so they do not hold on to
        // the caller's Activity.
        startInit(context.applicationContext, onCompleteCallBack, force = false)
    }

    /**
     * 网络多轮重查仍未 validated 时的保底入口，跳过网络检查直接初始化。
     */
    private fun forceInitCloudX(context: Context, onCompleteCallBack: (() -> Unit)?) {
        // Reached only from scheduleNetworkRecheck, after both rechecks are used, through a
        // main-thread post.
        startInit(context, onCompleteCallBack, force = true)
    }

    private fun startInit(context: Context, onCompleteCallBack: (() -> Unit)?, force: Boolean) {
        // The flag is set as soon as an attempt starts, so a call made while initialization is
        // still in progress lands here and its callback waits until the SDK has finished.
        if (initialized) {
            onCompleteCallBack?.let { queueOrRunCallback(it) }
            return
        }
        // A forced attempt skips this check. A missing, unvalidated or unreadable network sends
        // the call to the recheck scheduler instead.
        if (!force && isNetworkUnvalidated(context)) {
            scheduleNetworkRecheck(context, onCompleteCallBack)
            return
        }
        initialized = true
        val startTime = System.currentTimeMillis()
        LogUtils.debugInfo("广告服务-" + "CloudX", "开始初始化 CloudX")
        try {
            // Success and failure arrive through the listener. An exception thrown by the call
            // itself goes to the catch block, which mirrors the failure path.
            CloudX.initialize(
                context,
                CloudXInitializationConfiguration
                    .builder("YOUR_CLOUDX_APP_KEY")
                    .build(),
                object : CloudXInitializationListener {
                    override fun onInitialized(configuration: CloudXSdkConfiguration) {
                        val duration = System.currentTimeMillis() - startTime
                        Log.d("广告服务-" + "CloudX", "CloudX 初始化成功，耗时:${duration}ms")
                        // Clears the retry counters and pending flags. This attempt's callback
                        // runs first, then flushPendingCallbacks sets sdkReady and runs everything
                        // queued by earlier calls.
                        resetRetryState()
                        onCompleteCallBack?.invoke()
                        flushPendingCallbacks()
                        FirebaseLogger.logEvent("CloudX_Init_Success", mapOf("time" to duration))
                    }

                    override fun onInitializationFailed(cloudXError: CloudXError) {
                        Log.e("广告服务-" + "CloudX", "CloudX 初始化失败: ${cloudXError.message}")
                        FirebaseLogger.logEvent(
                            "CloudX_Init_Fail", mapOf(
                                "error_code" to cloudXError.code.code.toString(),
                                "error_message" to cloudXError.message.orEmpty()
                            )
                        )
                        // The flag must be cleared before scheduling, because scheduleInitRetry
                        // returns while it is true. The callback is not invoked on failure; it is
                        // kept and runs once a later attempt succeeds.
                        initialized = false
                        onCompleteCallBack?.let { queueOrRunCallback(it) }
                        // Errors that are not retryable schedule nothing. The queued callback then
                        // waits until a later initCloudX call succeeds.
                        scheduleInitRetry(context, cloudXError.code.code, cloudXError.message)
                    }
                }
            )
            if (AppConstantInfo.isDebug) {
                CloudX.setMinLogLevel(CloudXLogLevel.DEBUG)
            } else {
                CloudX.setMinLogLevel(CloudXLogLevel.NONE)
            }
        } catch (e: Throwable) {
            initialized = false
            onCompleteCallBack?.let { queueOrRunCallback(it) }
            LogUtils.debugInfo("广告服务-" + "CloudX", "CloudX 初始化异常: ${e.message}")
            FirebaseLogger.logEvent("CloudX_Init_Error", mapOf("error" to e.message.orEmpty()))
            // With no error code, only the exception message decides retryability, so an exception
            // with a null message is never retried.
            scheduleInitRetry(context, null, e.message)
        }
    }

    /**
     * CloudX 是否已经完成SDK初始化。
     */
    fun isInit(): Boolean = initialized

    /**
     * Clears the pending flag before re-entering startInit, so a still-unvalidated network lets
     * the scheduler post the next delay.
     */
    private fun recheckInitCloudX(context: Context, onCompleteCallBack: (() -> Unit)?) {
        networkRecheckPending = false
        startInit(context, onCompleteCallBack = onCompleteCallBack, force = false)
    }

    /**
     * Passes no callback, because callbacks from the failed attempt are already queued and run
     * when this retry succeeds.
     */
    private fun retryInitCloudX(context: Context) {
        initRetryPending = false
        startInit(context, null, force = false)
    }

    /**
     * 网络未 validated 时延迟重查，多轮未就绪后保底强制初始化。
     */
    private fun scheduleNetworkRecheck(context: Context, onCompleteCallBack: (() -> Unit)?) {
        // The object's monitor serializes these flag and index updates with scheduleInitRetry and
        // the callback queue.
        synchronized(this) {
            // Only one recheck is pending at a time. A second caller arriving now returns here and
            // its callback waits for a successful initialization.
            if (initialized || networkRecheckPending) {
                onCompleteCallBack?.let { queueOrRunCallback(it) }
                return
            }
            // Example: the first unvalidated call posts a 2 s recheck and sets the index to 1. A
            // still-unvalidated recheck posts 5 s and sets it to 2. The third call finds 2 ≥ 2,
            // resets the index and forces initialization without checking the network.
            if (networkRecheckIndex >= networkRecheckDelaysMs.size) {
                networkRecheckIndex = 0
                LogUtils.debugInfo("广告服务-" + "CloudX", "网络 validated 状态多次未就绪，保底尝试初始化 CloudX")
                FirebaseLogger.logEvent("CloudX_Init_Network_Force_Attempt", emptyMap())
                mainHandler.post { forceInitCloudX(context, onCompleteCallBack) }
                return
            }
            val delayMs = networkRecheckDelaysMs[networkRecheckIndex++]
            networkRecheckPending = true
            LogUtils.debugInfo("广告服务-" + "CloudX", "网络未 validated，${delayMs}ms 后重查 CloudX 初始化条件")
            FirebaseLogger.logEvent(
                "CloudX_Init_Network_Recheck",
                mapOf("delay_ms" to delayMs, "retry_index" to networkRecheckIndex)
            )
            mainHandler.postDelayed({ recheckInitCloudX(context, onCompleteCallBack) }, delayMs)
        }
    }

    private fun scheduleInitRetry(context: Context, errorCode: Int?, error: String?) {
        // Checked outside the lock because it reads only the arguments.
        if (!isRetryableError(errorCode, error)) return
        synchronized(this) {
            // initialized is true if another attempt already started. A pending retry timer will
            // re-enter startInit by itself.
            if (initialized || initRetryPending) return
            if (initRetryIndex >= initRetryDelaysMs.size) {
                LogUtils.debugInfo("广告服务-" + "CloudX", "CloudX 初始化重试次数已用完，停止本轮自动重试")
                FirebaseLogger.logEvent(
                    "CloudX_Init_Retry_Give_Up",
                    mapOf(
                        "error_code" to errorCode?.toString().orEmpty(),
                        "error_message" to error.orEmpty()
                    )
                )
                return
            }
            // The logged retry_index is the value after the increment, so the first retry reports
            // 1 with a 5 s delay.
            val delayMs = initRetryDelaysMs[initRetryIndex++]
            initRetryPending = true
            LogUtils.debugInfo(
                "广告服务-" + "CloudX",
                "CloudX 初始化失败，${delayMs}ms 后重试，code:$errorCode msg:$error"
            )
            FirebaseLogger.logEvent(
                "CloudX_Init_Retry_Scheduled",
                mapOf(
                    "delay_ms" to delayMs,
                    "retry_index" to initRetryIndex,
                    "error_code" to errorCode?.toString().orEmpty(),
                    "error_message" to error.orEmpty()
                )
            )
            mainHandler.postDelayed({ retryInitCloudX(context) }, delayMs)
        }
    }

    /**
     * Decides under the lock but invokes outside it, so the callback never runs while holding the
     * object's monitor.
     */
    private fun queueOrRunCallback(callback: () -> Unit) {
        val runNow = synchronized(this) {
            if (!sdkReady) pendingCallbacks.add(callback)
            sdkReady
        }
        if (runNow) callback.invoke()
    }

    /**
     * Copying and clearing under the lock means a callback queued during the flush either joins
     * this snapshot or, once sdkReady is true, runs directly. None is dropped.
     */
    private fun flushPendingCallbacks() {
        val callbacks = synchronized(this) {
            sdkReady = true
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        callbacks.forEach { it.invoke() }
    }

    private fun resetRetryState() {
        networkRecheckIndex = 0
        initRetryIndex = 0
        networkRecheckPending = false
        initRetryPending = false
    }

    /**
     * 是否属于可通过重查或重新初始化解决的常见网络问题。
     */
    private fun isRetryableError(errorCode: Int?, error: String?): Boolean {
        // Codes 100 and 101 are retried as they stand. Otherwise the lowercased message is
        // searched for the four substrings, so a null code with a null message is not retryable.
        if (errorCode == 100 || errorCode == 101) return true
        val text = error.orEmpty().lowercase()
        return text.contains("resolve host") ||
            text.contains("timeout") ||
            text.contains("failed to connect") ||
            text.contains("connection reset")
    }

    /**
     * 读取当前默认网络是否已 validated；无法读取时按未准备处理，避免误判可用。
     */
    private fun isNetworkUnvalidated(context: Context): Boolean {
        // A missing service, active network or capabilities, or any exception, counts as
        // unvalidated and sends the normal entry into the recheck path.
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            val activeNetwork = connectivityManager.activeNetwork ?: return true
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return true
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (e: Exception) {
            LogUtils.debugInfo("广告服务-" + "CloudX", "检查网络 validated 状态异常: ${e.message}")
            true
        }
    }
}

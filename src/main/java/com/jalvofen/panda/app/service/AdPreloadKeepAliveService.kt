/*
 * Keeps the process alive as a foreground service while the cold-start interstitial ad preloads,
 * then reports readiness through a local binder. Both starting and binding read the "adPosition"
 * extra and call startPreload. The helper's callback passes its status to handlePreloadResult,
 * which updates the shared isLoading and isLoaded flags and logs analytics. These flags stop
 * duplicate loads. On API 26 and above, a silent low-importance notification is posted, which
 * requires the channel to exist first.
 */
package com.jalvofen.panda.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.helper.InterstitialColdStartAdHelper

/**
 * 广告预加载保活前台Service
 */
class AdPreloadKeepAliveService : Service() {

    companion object {
        private const val TAG = "AdPreloadKeepAlive"
        /**
         * 处理预加载结果
         * @param service 当前Service
         * @param status 加载结果
         */
        fun handlePreloadResult(
            service: AdPreloadKeepAliveService,
            status: AdStatus
        ) {
            // Cleared whatever the outcome, so a failed load leaves both flags false and a later
            // onStartCommand can retry.
            service.isLoading = false
            if (status == AdStatus.SUCCESS) {
                // Nothing resets this, so every later start or bind skips loading for the rest of
                // the service's life.
                service.isLoaded = true
                LogUtils.debugInfo(TAG, "广告预加载成功")
                FirebaseLogger.logEvent(
                    "JPush_Ad_Pre_Load_Success",
                    mapOf("Ad_Position" to service.adPosition)
                )
            } else {
                LogUtils.debugInfo(TAG, "广告预加载失败: ${status.value}")
                FirebaseLogger.logEvent(
                    "JPush_Ad_Pre_Load_Fail",
                    mapOf("Ad_Position" to service.adPosition, "error" to status.value)
                )
            }
        }
    }

    private val binder = AdPreloadBinder()
    private var isLoaded = false
    private var isLoading = false
    /**
     * Defaults to the cold-start position and is overwritten on every onStartCommand and onBind,
     * even when the extra is absent.
     */
    private var adPosition = AdPosition.ColdStart.value

    private val notificationId = 1001
    private val channelId = "ad_preload_keep_alive_channel"

    // Binder类
    inner class AdPreloadBinder : Binder() {
        /**
         * Bound clients in the same process cast the returned IBinder to reach isAdReady.
         */
        val service: AdPreloadKeepAliveService
            get() = this@AdPreloadKeepAliveService
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.debugInfo(TAG, "AdPreloadKeepAliveService onCreate")
        // Must run before startForeground, because on API 26 and above the notification's channel
        // has to exist.
        createNotificationChannel2()
        // 在onCreate中立即启动前台Service（低优先级通知）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, buildNotification())
            LogUtils.debugInfo(TAG, "在onCreate中启动前台Service（低优先级通知）")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.debugInfo(TAG, "AdPreloadKeepAliveService onStartCommand")
        
        // 如果Intent中有adPosition字段，使用传递过来的值；否则使用默认值
        adPosition = intent?.getStringExtra("adPosition") ?: AdPosition.ColdStart.value
        
        // 确保前台Service已启动（如果onCreate中没有立即调用的话）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs again on every start command and reposts the same notification id; any
            // exception is logged and swallowed so preloading still proceeds.
            try {
                // 重新发布通知
                startForeground(notificationId, buildNotification())
            } catch (e: Exception) {
                // 如果已经启动过，忽略异常
                LogUtils.debugInfo(TAG, "startForeground已调用过: ${e.message}")
            }
        }
        
        // 如果还没有开始预加载，则开始预加载
        if (!isLoading && !isLoaded) {
            startPreload()
        }
        
        // After the system kills and recreates a sticky service, the intent is null, so adPosition
        // falls back to the cold-start value.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        LogUtils.debugInfo(TAG, "AdPreloadKeepAliveService onBind")
        // Service绑定时，直接开始预加载
        adPosition = intent?.getStringExtra("adPosition") ?: AdPosition.ColdStart.value
        
        // No guard is needed here because startPreload itself skips when a load is running or
        // finished.
        startPreload()
        
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.debugInfo(TAG, "AdPreloadKeepAliveService onDestroy")
    }

    /**
     * 开始预加载广告
     */
    private fun startPreload() {
        if (isLoading || isLoaded) {
            LogUtils.debugInfo(TAG, "广告已在加载中或已加载完成，跳过")
            return
        }

        isLoading = true
        LogUtils.debugInfo(TAG, "开始预加载广告，adPosition: $adPosition")

        // 根据adPosition决定加载哪个广告
        if (adPosition == AdPosition.ColdStart.value) {
            InterstitialColdStartAdHelper.loadAdOfReload { status ->
                handlePreloadResult(this, status)
            }
        } else {
            // Other positions load nothing; the flag is reset at once, so isLoaded stays false and
            // isAdReady returns false.
            isLoading = false
        }
    }

    /**
     * 检查广告是否已准备好
     */
    fun isAdReady(): Boolean {
        // isLoaded only records that this service's load succeeded; the helper is asked separately
        // whether an ad is currently showable.
        return isLoaded && InterstitialColdStartAdHelper.isReadyToShowAd()
    }

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with badge, vibration and lights disabled keeps the required
            // foreground notification unobtrusive.
            val channel = NotificationChannel(
                channelId,
                "广告预加载",
                NotificationManager.IMPORTANCE_LOW // 低优先级
            ).apply {
                description = "后台预加载广告"
                setShowBadge(false)
                enableVibration(false)
                enableLights(false)
            }

            val nm = getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(): Notification {
        // The priority setting only matters below API 26, where channel importance does not apply.
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_LOW) // 设置为低优先级
            .setOngoing(true)
            .setSilent(true) // 设置为静默
            .setShowWhen(false) // 不显示时间
            .build()
    }
}

/*
 * Wraps the Firebase Remote Config singleton for the app. initialize applies the fetch interval,
 * sets in-app defaults, registers a realtime update listener and starts a fetchAndActivate. The
 * initial fetch and every realtime activation both end in handleFetchResult, which on success
 * refreshes AdTopConfig and then parses the AB test JSON into RemoteABTestManager, and on failure
 * logs a remote_abtest_error event. The typed getters read activated values and return a fixed
 * fallback when a read throws. The initialized and listenerRegistered flags keep setup and
 * listener registration from repeating.
 */
package com.jalvofen.panda.config

import com.blankj.utilcode.util.GsonUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.abtest.RemoteABTestManager
import com.jalvofen.panda.app.util.abtest.RemoteTestConfig

/**
 * Firebase远程配置管理器
 *
 * 用于管理和获取Firebase远程配置
 */
object FirebaseConfigManager {

    /**
     * 30 * 60 = 1800 seconds in debug builds and 12 * 60 * 60 = 43200 seconds otherwise; it is
     * read only by configureSettings during initialize, so changing it later has no effect on
     * already applied settings.
     */
    var fetchIntervalSeconds = if (AppConstantInfo.isDebug()) 30 * 60L else 12 * 60 * 60L

    // 安卓AB测试
    private const val ANDROID_AB_TEST = "androidABTest"


    /** Remote Config 单例，建议先 [initialize] 再使用 */
    val remoteConfig: FirebaseRemoteConfig by lazy {
        getRemoteConfigInstance()
    }

    /**
     * Set only after every setup step returns without throwing, so an exception leaves it false
     * and a later initialize call runs setup again.
     */
    @Volatile
    private var initialized = false


    /**
     * 初始化Remote Config配置
     */
    fun initialize() {
        if (initialized) return

        try {
            val configSettings = remoteConfigSettings {
                configureSettings(this)
            }
            // Neither this task nor setDefaultsAsync is awaited; the fetch started by
            // fetchAndActivate2 below is issued right after them.
            remoteConfig.setConfigSettingsAsync(configSettings)

            // 🎯 关键步骤：设置默认配置
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

            registerConfigUpdateListener()
            fetchAndActivate2()
            initialized = true
            LogUtils.debugInfo(
                "FirebaseConfigManager",
                "Firebase remote config配置初始化成功，测试日志，NewUserAdLTVTOP30_AE：${getDouble("NewUserAdLTVTOP30_AE")}"
            )
        } catch (e: Exception) {
            LogUtils.debugInfo("FirebaseConfigManager", "Firebase远程配置初始化失败: ${e.message}")
        }
    }

    private fun configureSettings(configSettings: FirebaseRemoteConfigSettings.Builder) {
        configSettings.setMinimumFetchIntervalInSeconds(fetchIntervalSeconds) // 配置获取间隔
    }

    private fun getRemoteConfigInstance(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }

    /**
     * 注册实时监听
     */
    @Volatile
    private var listenerRegistered = false
    private fun registerConfigUpdateListener() {
        // The flag is set before the listener is added, so a second call never registers a second
        // listener.
        if (listenerRegistered) return
        listenerRegistered = true

        remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {

            override fun onUpdate(configUpdate: ConfigUpdate) {
                val updatedKeys: Set<String> = configUpdate.updatedKeys
                LogUtils.debugInfo(
                    "FirebaseConfigManager",
                    "远程配置实时更新监听，Updated keys: ${updatedKeys}"
                )

                // 判断关键的Key是否有变更
                val hasAdTopKeyChange = updatedKeys.any {
                    it.startsWith(FirebaseConfigKeys.AD_TOP_KEY_PREFIX) || it.startsWith("adPreConfig")
                }
                val isABTestKeyUpdated = updatedKeys.contains(ANDROID_AB_TEST)
                val isCameraKeyChanged = updatedKeys.contains(FirebaseConfigKeys.TUTOR_HOME_VOICE_STT_API_ONLY)
                val isVipShopUpdated = updatedKeys.contains(FirebaseConfigKeys.VIP_SHOP_ENABLED)
                val isAppWebPaywallErrPolicyUpdated =
                    updatedKeys.contains(FirebaseConfigKeys.APP_WEB_PAYWALL_ALLOW_ON_CHECK_ERROR)

                if (hasAdTopKeyChange
                    || isABTestKeyUpdated
                    || isCameraKeyChanged
                    || isVipShopUpdated
                    || isAppWebPaywallErrPolicyUpdated
                ) {
                    // Activation results go through the same handling as a fetch, with no listener
                    // to call back.
                    remoteConfig.activate().addOnCompleteListener { task ->
                        handleActivateResult(task)
                    }
                }
            }

            private fun handleActivateResult(task: Task<Boolean>) {
                handleFetchResult(task, null)
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                // Realtime errors are only logged; the listener is not re-registered or retried
                // here.
                LogUtils.debugInfo("FirebaseConfigManager", "远程配置实时更新监听异常:${error} ")
            }
        })
    }


    /**
     * 拉取并激活远程配置（异步，启动时调用一次即可）
     *
     * @param listener 配置拉取回调
     */
    fun fetchAndActivate2(
        listener: ((Boolean) -> Unit)? = null,
    ) {
        val startTime = System.currentTimeMillis()
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                onFetchComplete(startTime, listener, task)
            }
    }

    /**
     * Firebase配置拉取完成回调
     *
     * @param startTime 开始配置的时间（毫秒）
     * @param listener 配置完成回调
     * @param task 任务回调
     */
    private fun onFetchComplete(startTime: Long, listener: ((Boolean) -> Unit)?, task: Task<*>) {
        LogUtils.debugInfo(
            "FirebaseConfigManager",
            "Firebase远程配置时间: ${System.currentTimeMillis() - startTime}"
        )
        handleFetchResult(task, listener)
    }

    /**
     * 处理拉取结果，成功/失败都要回调
     */
    private fun handleFetchResult(
        task: Task<*>,
        listener: ((Boolean) -> Unit)?,
    ) {

        // Only task success is checked; the Boolean result telling whether new values were
        // activated is not read, so success is true even when nothing changed.
        val success = task.isSuccessful
        if (success) {

            LogUtils.debugInfo(
                "FirebaseConfigManager",
                "远程配置获取并激活成功，测试日志：${getString("NewUserAdLTVTOP30_AE")},adPreConfig:${
                    getBoolean("adPreConfig")
                }"
            )
            // Runs before the AB test config is applied, on every successful fetch or realtime
            // activation.
            AdTopConfig.refreshConfig()
            // 处理AB测试配置
            applyAbTestConfig()

        } else {
            // Messages longer than 80 characters keep only their first 80; a null message appears
            // as "null" in the event text.
            val errorMsg = task.exception?.message?.let { s ->
                if (s.length > 80) s.substring(0, 80) else s
            }
            FirebaseLogger.logEvent(
                "remote_abtest_error",
                mapOf("error" to "远程配置获取失败,$errorMsg")
            )
            LogUtils.debugInfo(
                "FirebaseConfigManager",
                "远程配置获取失败, ${task.exception?.message}"
            )

        }
        // Called on both branches and only after the success processing above, so the callback
        // sees refreshed ad and AB test state.
        listener?.invoke(success)
    }

    /**
     * 获取Boolean值
     *
     * @param key 配置键
     * @return Boolean值，如果获取失败则返回false
     */
    fun getBoolean(key: String): Boolean {
        return try {
            // Firebase returns false for a key with no remote or in-app default value, so false
            // here may mean missing, false, or a read that threw.
            remoteConfig.getBoolean(key)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo("FirebaseConfigManager", "获取配置值失败: ${e.message}")
            false
        }
    }

    /**
     * 获取Boolean值
     *
     * @param key 配置键
     * @return Boolean值，如果值来自静态默认或获取失败则返回defaultValue
     */
    fun getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean {
        return try {
            val remoteConfigValue = remoteConfig.getValue(key)
            // VALUE_SOURCE_STATIC means the key has neither a remote value nor an entry in the
            // in-app defaults XML; a key found only in that XML therefore returns the XML value,
            // not defaultValue.
            if (remoteConfigValue.source != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                // A value that cannot be read as a Boolean throws here and falls through to
                // defaultValue in the catch.
                remoteConfigValue.asBoolean()
            } else {
                defaultValue
            }

        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo("FirebaseConfigManager", "获取配置值失败: ${e.message}")
            defaultValue
        }
    }

    /**
     * 获取Double值
     *
     * @param key 配置键
     * @return Double值，如果获取失败则返回-1.0
     */
    fun getDouble(key: String): Double {

        return try {
            // Firebase returns 0.0 for a key it has no value for, so -1.0 comes back only when
            // this read throws.
            remoteConfig.getDouble(key)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo("FirebaseConfigManager", "获取配置值失败: ${e.message}")
            -1.0
        }
    }

    /**
     * 获取Long值
     *
     * @param key 配置键
     * @return Long值，如果获取失败则返回-1
     */
    fun getLong(key: String): Long {
        return try {
            // As with getDouble, a key with no value gives 0 from Firebase, and -1 appears only
            // when the read throws.
            remoteConfig.getLong(key)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo("FirebaseConfigManager", "获取配置值失败: ${e.message}")
            -1L
        }

    }

    /**
     * 获取String值
     *
     * @param key 配置键
     * @return String值，如果获取失败则返回空字符串
     */
    fun getString(key: String): String {
        return try {
            remoteConfig.getString(key)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo("FirebaseConfigManager", "获取配置值失败: ${e.message}")
            ""
        }
    }

    /**
     * AB测试配置
     */
    private fun applyAbTestConfig() {
        try {
            // Reads the activated androidABTest value, which must be JSON matching
            // RemoteTestConfig.
            val json = getString(ANDROID_AB_TEST)
            val testConfig = GsonUtils.fromJson(json, RemoteTestConfig::class.java)
            LogUtils.debugInfo(
                "FirebaseConfigManager",
                "fetchAndActivate获取配置成功，${testConfig.global.getOrNull(0)?.testKey},json:${json}"
            )
            // Handed to RemoteABTestManager only after parsing and logging succeed; any exception
            // from either step skips it.
            RemoteABTestManager.getInstance().onRemoteConfigReceived(testConfig)
        } catch (e: Exception) {
            e.printStackTrace()
            val errorMsg = e.message?.let { s ->
                if (s.length > 80) s.substring(0, 80) else s
            }
            // Uses the same event name as a failed fetch, told apart by the error text, which is
            // cut to 80 characters.
            FirebaseLogger.logEvent(
                "remote_abtest_error",
                mapOf("error" to "解析远程AB测试配置失败,$errorMsg")
            )
            LogUtils.debugInfo("FirebaseConfigManager", "解析远程AB测试配置失败: ${e.message}")
        }
    }

}

/*
 * Holds the app's A/B test registry. On first access the object's init registers four local test
 * configs with a single ABTestConfigManager, which other modules reach through getConfigManager.
 * getABTestParams merges local group names with remote Firebase group events into one
 * comma-separated string. groupLoginTest initializes every registered test. A few flag methods
 * return fixed values, and isCloudXExperiment combines a device check with remote config.
 */
package com.jalvofen.panda.app.util

import com.jalvofen.panda.app.util.abtest.ABTestConfigManager
import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.RemoteABTestManager
import com.jalvofen.panda.app.util.abtest.configs.GeminiFlashLitePreviewConfig
import com.jalvofen.panda.app.util.abtest.configs.LocalizationV2Config
import com.jalvofen.panda.app.util.abtest.configs.OpenAdPaulConfig
import com.jalvofen.panda.app.util.abtest.configs.WeekPriceConfig
import com.jalvofen.panda.config.FirebaseConfigManager

object ABTest {
    /** Property forms of [getABTestParams], under both names callers use. */
    val ABTestParams: String
        @JvmName("ABTestParamsValue") get() = getABTestParams()
    val aBTestParams: String
        @JvmName("aBTestParamsValue") get() = getABTestParams()


    // Configuration manager instance
    private val configManager = ABTestConfigManager()

    // Public getter for accessing abtestConfigManager from external modules
    fun getConfigManager(): ABTestConfigManager = configManager

    // Register all test configurations
    init {
        registerAllTests()
    }

    fun registerAllTests() {
        configManager.registerTest(OpenAdPaulConfig())
        configManager.registerTest(LocalizationV2Config())
        configManager.registerTest(GeminiFlashLitePreviewConfig())
        configManager.registerTest(WeekPriceConfig())
    }

    const val DO_KIT_AB_CUR = "dokitTestCur@@_"

    const val KEY_GEMINI_2_5_FLASH_PREVIEW = "androidGemini25FlashArtTest"

    const val KEY_LOCALIZATION_SOLVE_TRANS_TEST = "localizationSolveTransTest"

    const val KEY_OPEN_AD_PAUL_TEST = "openAdPaulTestV2"

    const val KEY_WEEK_PRICE_TEST = "androidWeekPriceTest"

    /**
     * 获取所有AB测试组参数，合并本地组和远程组参数
     * @return 组成的字符串
     */
    fun getABTestParams(): String {
        try {
            val params = mutableListOf<String>()

            // 添加本地配置的AB测试参数
            configManager.getAllTestConfigs()
                .mapNotNull { it.getCurrentTypeName() }
                .let { params.addAll(it) }

            // 添加远程配置的AB测试参数
            val remoteIntegration = RemoteABTestManager.getInstance()
            // A remote key counts only when its group id is non-negative and its config has a
            // group with that id carrying a non-null firebaseEvent; otherwise the key is dropped.
            val remoteFirebaseList = remoteIntegration.getAllTestKeys()
                .mapNotNull { testKey ->
                    val groupId = remoteIntegration.getTestGroup(testKey)
                    if (groupId >= 0) {
                        val testConfig = remoteIntegration.getTestConfig(testKey)
                        testConfig?.groups?.find { it.id == groupId }?.firebaseEvent
                    } else null
                }
            params.addAll(remoteFirebaseList)

            // Local names come first, then remote events, so local "A1" and remote "B2" give
            // "A1,B2"; with no entries the result is an empty string.
            return params.joinToString(",")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception yields an empty string rather than a partial list.
            return ""
        }
    }

    fun isSubscribeOn(): Boolean {
        // Returns true unconditionally, so callers always take the enabled branch.
        return true
    }

    fun subscribeOnStr() = "C"

    fun isNoAdsSolveLimitTest() = true

    /**
     * 非低端设备且远程配置未关闭 CloudX 时返回 true
     */
    fun isCloudXExperiment(): Boolean = (!DevicePerformanceDetector.isLowEndDevice()) && (!FirebaseConfigManager.getBoolean(
        "isCloseCloudX"))

    /**
     * 为所有测试创建测试组（测试入口）
     */
    fun groupLoginTest() {
        // Runs initialization over all tests registered so far, including the four added by init.
        configManager.initializeAllTests()
    }

    /**
     * 注册测试配置并立即初始化该测试
     */
    fun registerTest(config: BaseABTestConfig) {
        configManager.registerTest(config)
        // Initialization follows registration so the manager can find the config by its key; use
        // this for tests added after the object's init has run.
        configManager.initializeTest(config.getTestKey())
    }

}

/*
 * Holds Remote Config key names: exact keys read elsewhere, plus AD_TOP_KEY_PREFIX, which
 * FirebaseConfigManager matches as a prefix against updated keys.
 */
package com.jalvofen.panda.config

/**
 * Firebase Remote Config 相关的 key 定义
 */
object FirebaseConfigKeys {
    const val CAMERA_ENABLE = "camera_config"

    const val AD_TOP_KEY_PREFIX = "NewUserAdLTVTOP"

    const val VIP_SHOP_ENABLED = "vipShopEnabled"

    const val APP_WEB_PAYWALL_ALLOW_ON_CHECK_ERROR = "appWebPaywallAllowOnCheckError"

    const val TUTOR_HOME_VOICE_STT_API_ONLY = "TEST_G_AITutor_Home_STT_API_On"
}

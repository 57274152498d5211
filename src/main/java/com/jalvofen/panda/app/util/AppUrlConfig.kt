/*
 * Resolves server and legal-page addresses for the current build from the network environment
 * reported by AppConstantInfo. All environment-dependent vars are computed once, in declaration
 * order, when the object is first touched and after buildType and netEnvironment are read.
 * Reassigning netEnvironment later does not recompute them. termsOfServiceURL and privacyPolicyURL
 * are getters that choose a per-language var on every read, using LanguageUtil's language code.
 */
package com.jalvofen.panda.app.util

object AppUrlConfig {
    
    // 当前的构建类型
    var buildType: BuildType = AppConstantInfo.getBuildType()
    
    // 当前的网络环境
    var netEnvironment: NetEnvironment = AppConstantInfo.getNetEnvironment()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block runs
     * before BASE_API_URL and the other when-initialized vars below, and they see the values it
     * assigns.
     */
    init {
        buildType = AppConstantInfo.getBuildType()
        netEnvironment = AppConstantInfo.getNetEnvironment()
    }

    const val TERM_PROTOCOL_URL = "https://mathapp.example/term?from=android"
    const val TERM_PROTOCOL_DEV_URL = "https://dev.mathapp.example/term?from=android"
    
    const val PRIVACY_PROTOCOL_URL = "https://mathapp.example/privacy-policy?from=android"
    const val PRIVACY_PROTOCOL_DEV_URL = "https://dev.mathapp.example/privacy-policy?from=android"
    /**
     * API基地址
     */
    var BASE_API_URL: String = NetEnvironment.localServerUrl("api") ?: when (netEnvironment) {
        // The when has no else branch, so a new NetEnvironment value needs its own branch in each
        // of these expressions before the code compiles.
        NetEnvironment.LOCAL -> "https://api-test-android.mathapp-api.example"
        NetEnvironment.RELEASE_TEST -> "https://api-gray-android.mathapp-api.example"
        
        NetEnvironment.RELEASE->"https://a-api.mathapp-api.example"
    }

    /**
     * 购买信息地址
     */
    var PURCHASE_INFO_API_URL: String = NetEnvironment.localServerUrl("purchase") ?: when (netEnvironment) {
        // The purchase host is chosen separately from BASE_API_URL, so the two can point at
        // different servers in the same environment.
        NetEnvironment.LOCAL -> "https://api-test.mathapp-api.example"
        NetEnvironment.RELEASE_TEST -> "https://api-gray-ios.mathapp-api.example"
        NetEnvironment.RELEASE -> "https://api.mathapp-api.example"
    }


    /** Flashcards 后台 API 根地址。 */
    const val FLASHCARDS_API_URL_DEV = "https://dev-flashcards-api.mathapp.example/"
    const val FLASHCARDS_API_URL_PROD = "https://flashcards-api.mathapp.example/"
    var FLASHCARDS_API_URL: String = NetEnvironment.localServerUrl("flashcards")?.plus("/") ?: when (netEnvironment) {
        NetEnvironment.LOCAL -> FLASHCARDS_API_URL_DEV
        // RELEASE_TEST shares the production flashcards host; only LOCAL uses the dev one.
        NetEnvironment.RELEASE_TEST -> FLASHCARDS_API_URL_PROD
        NetEnvironment.RELEASE -> FLASHCARDS_API_URL_PROD
    }
    /**
     * Evaluated on every read, so a language change shows up at once. For example, "ja" returns
     * TERM_PROTOCOL_JA_URL, and an unlisted code such as "de" falls to the default var.
     */
    val termsOfServiceURL: String
        get() = when (LanguageUtil.getLanguage()) {
            "fr" -> TERM_PROTOCOL_FR_URL
            "es" -> TERM_PROTOCOL_ES_URL
            "pt" -> TERM_PROTOCOL_PT_URL
            "ja" -> TERM_PROTOCOL_JA_URL
            else -> TERM_PROTOCOL_NOMARL_URL
        }
    /**
     * Same language mapping as termsOfServiceURL, applied to the privacy-policy vars.
     */
    val privacyPolicyURL: String
        get() = when (LanguageUtil.getLanguage()) {
            "fr" -> PRIVACY_PROTOCOL_FR_URL
            "es" -> PRIVACY_PROTOCOL_ES_URL
            "pt" -> PRIVACY_PROTOCOL_PT_URL
            "ja" -> PRIVACY_PROTOCOL_JA_URL
            else -> PRIVACY_PROTOCOL_NOMARL_URL
        }

    /** Function forms of [privacyPolicyURL] and [termsOfServiceURL]. */
    @JvmName("privacyPolicyURLValue")
    fun getPrivacyPolicyURL(): String = privacyPolicyURL

    @JvmName("termsOfServiceURLValue")
    fun getTermsOfServiceURL(): String = termsOfServiceURL


    var TERM_PROTOCOL_FR_URL: String = when (netEnvironment) {
        // Every per-language terms var resolves the same way: LOCAL gives the dev address, and
        // RELEASE_TEST and RELEASE give the production one. The language choice therefore changes
        // the result only if one of these vars is reassigned.
        NetEnvironment.LOCAL -> TERM_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> TERM_PROTOCOL_URL
        NetEnvironment.RELEASE -> TERM_PROTOCOL_URL
    }

    var TERM_PROTOCOL_ES_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> TERM_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> TERM_PROTOCOL_URL
        NetEnvironment.RELEASE -> TERM_PROTOCOL_URL
    }

    var TERM_PROTOCOL_PT_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> TERM_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> TERM_PROTOCOL_URL
        NetEnvironment.RELEASE -> TERM_PROTOCOL_URL
    }

    var TERM_PROTOCOL_JA_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> TERM_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> TERM_PROTOCOL_URL
        NetEnvironment.RELEASE -> TERM_PROTOCOL_URL
    }

    var TERM_PROTOCOL_NOMARL_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> TERM_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> TERM_PROTOCOL_URL
        NetEnvironment.RELEASE -> TERM_PROTOCOL_URL
    }

    // 隐私政策URL
    var PRIVACY_PROTOCOL_FR_URL: String = when (netEnvironment) {
        // The privacy-policy vars follow the same rule, choosing between the dev and production
        // privacy constants.
        NetEnvironment.LOCAL -> PRIVACY_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> PRIVACY_PROTOCOL_URL
        NetEnvironment.RELEASE -> PRIVACY_PROTOCOL_URL
    }

    var PRIVACY_PROTOCOL_ES_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> PRIVACY_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> PRIVACY_PROTOCOL_URL
        NetEnvironment.RELEASE -> PRIVACY_PROTOCOL_URL
    }

    var PRIVACY_PROTOCOL_PT_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> PRIVACY_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> PRIVACY_PROTOCOL_URL
        NetEnvironment.RELEASE -> PRIVACY_PROTOCOL_URL
    }

    var PRIVACY_PROTOCOL_JA_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> PRIVACY_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> PRIVACY_PROTOCOL_URL
        NetEnvironment.RELEASE -> PRIVACY_PROTOCOL_URL
    }

    var PRIVACY_PROTOCOL_NOMARL_URL: String = when (netEnvironment) {
        NetEnvironment.LOCAL -> PRIVACY_PROTOCOL_DEV_URL
        NetEnvironment.RELEASE_TEST -> PRIVACY_PROTOCOL_URL
        NetEnvironment.RELEASE -> PRIVACY_PROTOCOL_URL
    }
}

package com.jalvofen.web.engine

/** Per-engine configuration. */
data class WebEngineSettings(
    val debuggingEnabled: Boolean = false,
    val javaScriptEnabled: Boolean = true,
    val domStorageEnabled: Boolean = true,
    val mediaRequiresGesture: Boolean = true,
    /** WebSettings cache mode; -1 is LOAD_DEFAULT. */
    val cacheMode: Int = -1,
    /** When true, network loads are blocked. */
    val blockNetworkLoads: Boolean = false,
    val backgroundColor: Int? = null,
)

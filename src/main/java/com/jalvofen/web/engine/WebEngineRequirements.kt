package com.jalvofen.web.engine

/**
 * Security/document requirements an engine backing must satisfy.
 */
data class WebEngineRequirements(
    val secureBridge: Boolean = false,
    val documentStartScript: Boolean = false,
    val accountIsolation: Boolean = false,
)

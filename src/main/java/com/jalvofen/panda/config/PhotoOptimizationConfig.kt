/*
 * Carries Java-serializable photo optimization settings: an enable flag, a photo size and a
 * BlackConfig.
 */
package com.jalvofen.panda.config

import java.io.Serializable

/**
 * Leaving out enable gives true, but a caller can still pass null explicitly.
 */
data class PhotoOptimizationConfig(
    val enable: Boolean? = true,
    val photoSize: Int?,
    val blackConfig: BlackConfig?,
) : Serializable

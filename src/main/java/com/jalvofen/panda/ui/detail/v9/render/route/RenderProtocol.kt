/*
 * Defines the two render protocol names and maps each one to an experiment tag. It then rewrites
 * comma-separated tag strings so they carry exactly one experiment tag.
 */
package com.jalvofen.panda.ui.detail.v9.render.route

/**
 * Solve V9 渲染协议
 */
object RenderProtocol {
    const val COMPAT_V1 = "compat_v1"
    const val LEGACY_V4 = "legacy_v4"

    fun getExperimentTag(renderProtocol: String): String {
        return when (renderProtocol) {
            COMPAT_V1 -> "TEST_iOS_Android"
            // Unknown protocols fall back to the same tag as LEGACY_V4.
            LEGACY_V4 -> "TEST_iOS_Old"
            else -> "TEST_iOS_Old"
        }
    }

    fun isExperimentTag(tag: String): Boolean {
        return tag == "TEST_iOS_Android" || tag == "TEST_iOS_Old"
    }

    /**
     * Example: "a, TEST_iOS_Old,,a" with "compat_v1" is first stripped to "a", then becomes
     * "a,TEST_iOS_Android".
     */
    fun buildExperimentalTags(renderProtocol: String, baseTags: String): String {
        val tags = stripExperimentalTags(baseTags)
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toMutableList()
        tags.add(getExperimentTag(renderProtocol))
        return tags.distinct().joinToString(",")
    }

    /**
     * Blank or empty input returns an empty string.
     */
    fun stripExperimentalTags(baseTags: String): String {
        return baseTags
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() && !isExperimentTag(it) }
            .distinct()
            .joinToString(",")
    }
}

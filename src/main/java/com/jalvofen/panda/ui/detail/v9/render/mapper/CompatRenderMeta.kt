/*
 * Carries render settings for the compat page, where only darkMode, language and containerWidth
 * must be supplied and the rest take defaults. hasThinking defaults to null, giving a third state
 * beside true and false. isStreamDone defaults to true.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper

data class CompatRenderMeta(
    val darkMode: Boolean,
    val language: String,
    /**
     * 前端交互文案语言，键名为 `uiLanguage`。
     *
     * 未传入时沿用 `language`。
     */
    val uiLanguage: String = language,
    val containerWidth: Int,
    val isStreamDone: Boolean = true,
    val experimentTags: List<String> = emptyList(),
    val isVisualAnnotation: Boolean = false,
    val isMultiModel: Boolean = false,
    val hasThinking: Boolean? = null,
    val feedbackState: String = "",
    val showFollowUpHistory: Boolean = false,
    val renderProtocol: String = "",
    val legacyCompatMode: Boolean = false,
    val componentTabsInH5: Boolean = false,
    val isAITutorV2EnterEnable: Boolean = false,
    // AI Tutor 入口是否已关闭。
    val aitutorEntryDismissed: Boolean = true,
    val showUpgradeVip: Boolean = false
)

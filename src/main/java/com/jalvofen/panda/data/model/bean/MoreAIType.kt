/*
 * Maps each AI model option between a display label (value) and an id form (realValue).
 * fromModelId accepts either form, and the other lookups are built on it. toRealValue and
 * normalizeValue fall back to Fennevan when nothing matches.
 */
package com.jalvofen.panda.data.model.bean

enum class MoreAIType(
    val value: String,
    val realValue: String
) {
    Fennevan("Fast Answer", "FastAnswer"),
    MultiModel("Multi-Model", "MultiModel"),
    GPT("GPT-5 Pro", "GPT5Pro"),
    Google("Gemini Pro", "GeminiPro"),
    Claude("Claude Max", "ClaudeMax");

    companion object {
        /**
         * Exact, case-sensitive match on the display label only; returns null when no entry
         * matches.
         */
        @JvmStatic
        fun fromValue(value: String): MoreAIType? =
            entries.firstOrNull { it.value == value }

        @JvmStatic
        fun fromRealValue(realValue: String?): MoreAIType? =
            entries.firstOrNull { it.realValue == realValue }

        /**
         * Checks entries in declaration order against both fields, so "Multi-Model" and
         * "MultiModel" both resolve to MultiModel.
         */
        @JvmStatic
        fun fromModelId(modelId: String?): MoreAIType? =
            entries.firstOrNull { it.value == modelId || it.realValue == modelId }

        @JvmStatic
        fun isProModel(modelId: String?): Boolean {
            // Every entry except Fennevan counts as pro; null or unknown ids count as not pro.
            return fromModelId(modelId)?.let { it != Fennevan } ?: false
        }

        @JvmStatic
        fun isMultiModel(modelId: String?): Boolean {
            return fromModelId(modelId) == MultiModel
        }

        @JvmStatic
        fun toRealValue(modelId: String?): String {
            // Null or unknown ids fall back to Fennevan, so this never returns null.
            return fromModelId(modelId)?.realValue ?: Fennevan.realValue
        }

        /**
         * Turns either form into the display label: "GPT5Pro" becomes "GPT-5 Pro", and null or
         * unknown ids become "Fast Answer".
         */
        @JvmStatic
        fun normalizeValue(modelId: String?): String {
            return fromModelId(modelId)?.value ?: Fennevan.value
        }
    }
}

/*
 * Holds the text, colours and layout flags for a two-button selection dialog and round-trips them
 * through an Android Bundle, while @Parcelize also makes the whole object Parcelable. toBundle
 * writes the values under the companion's private keys, and fromBundle reads them back under the
 * same keys, so the two must stay in step. Null colours are left out of the Bundle rather than
 * stored, and fromBundle checks whether each colour key is present to restore null.
 */
package com.jalvofen.panda.ui.view

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 双选择对话框配置数据类
 * 支持自定义标题、内容、按钮文本和文本颜色
 */
@Parcelize
data class DoubleSelectConfig(
    val title: String? = null,
    val content: String = "",
    val leftButtonText: String = "",
    val rightButtonText: String = "",
    val leftButtonColor: Int? = null,
    val rightButtonColor: Int? = null,
    val singleButton: Boolean = false,
    val useAlertMetrics: Boolean = false
) : Parcelable {

    /**
     * 将配置转换为Bundle
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_CONTENT, content)
            putString(KEY_LEFT_BUTTON_TEXT, leftButtonText)
            putString(KEY_RIGHT_BUTTON_TEXT, rightButtonText)
            // A colour key is written only when the colour is non-null, because getInt on a
            // missing key would return 0, which is a real colour value.
            leftButtonColor?.let { putInt(KEY_LEFT_BUTTON_COLOR, it) }
            rightButtonColor?.let { putInt(KEY_RIGHT_BUTTON_COLOR, it) }
            // Both flags are always written, so they come back exactly as they were set.
            putBoolean(KEY_SINGLE_BUTTON, singleButton)
            putBoolean(KEY_USE_ALERT_METRICS, useAlertMetrics)
        }
    }

    /**
     * Each key is used by both toBundle and fromBundle, so renaming one breaks the round trip.
     */
    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_LEFT_BUTTON_TEXT = "left_button_text"
        private const val KEY_RIGHT_BUTTON_TEXT = "right_button_text"
        private const val KEY_LEFT_BUTTON_COLOR = "left_button_color"
        private const val KEY_RIGHT_BUTTON_COLOR = "right_button_color"
        private const val KEY_SINGLE_BUTTON = "single_button"
        private const val KEY_USE_ALERT_METRICS = "use_alert_metrics"
        
        /**
         * 从Bundle创建配置
         */
        fun fromBundle(bundle: Bundle): DoubleSelectConfig {
            // Missing keys fall back to defaults: text fields to "", colours to null and flags to
            // false. For example, a Bundle holding only content "Hi" gives a null title, content
            // "Hi", empty button texts, null colours and both flags false.
            return DoubleSelectConfig(
                title = bundle.getString(KEY_TITLE),
                content = bundle.getString(KEY_CONTENT, ""),
                leftButtonText = bundle.getString(KEY_LEFT_BUTTON_TEXT, ""),
                rightButtonText = bundle.getString(KEY_RIGHT_BUTTON_TEXT, ""),
                leftButtonColor = if (bundle.containsKey(KEY_LEFT_BUTTON_COLOR)) 
                    bundle.getInt(KEY_LEFT_BUTTON_COLOR) else null,
                rightButtonColor = if (bundle.containsKey(KEY_RIGHT_BUTTON_COLOR)) 
                    bundle.getInt(KEY_RIGHT_BUTTON_COLOR) else null,
                singleButton = bundle.getBoolean(KEY_SINGLE_BUTTON),
                useAlertMetrics = bundle.getBoolean(KEY_USE_ALERT_METRICS)
            )
        }
    }
}

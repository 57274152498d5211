package com.jalvofen.panda.ui.detail.v9.render.mapper.builders

import com.jalvofen.panda.ui.detail.v9.render.mapper.ComponentBuilder
import org.json.JSONObject

/**
 * question_markdown 组件的 Builder。
 *
 * 负责将纯字符串内容封装为标准组件载荷。
 */
class QuestionMarkdownBuilder : ComponentBuilder {
    /**
     * 将字符串内容封装为 question_markdown 载荷。
     *
     * @param rawData 字符串内容。
     * @return 构造完成的 JSONObject；非法输入返回 null。
     */
    override fun build(rawData: Any?): JSONObject? {
        // Any non-String input returns null. Content is stored without trimming, unlike in
        // GraphContentBuilder.
        val content = rawData as? String ?: return null
        return JSONObject().apply {
            put("componentType", "question_markdown")
            put("data", JSONObject().apply {
                put("content", content)
            })
        }
    }
}

/*
 * Converts a single-choice question model into a "question_single" JSON component holding an
 * options array and one explanation. Null or mismatched input gives empty options and an empty
 * explanation.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper.builders

import com.jalvofen.panda.ui.detail.v9.V9QuestionSingleData
import com.jalvofen.panda.ui.detail.v9.render.mapper.ComponentBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 单选题构建器
 */
class QuestionSingleBuilder : ComponentBuilder {

    override fun build(rawData: Any?): JSONObject {
        val data = rawData as? V9QuestionSingleData

        return JSONObject().apply {
            put("componentType", "question_single")
            put("data", JSONObject().apply {
                put("options", JSONArray().apply {
                    data?.options?.forEach { opt ->
                        put(JSONObject().apply {
                            put("label", opt.label)
                            put("text", opt.text)
                            // isCorrect is stored as the string "true" or "false", not as a JSON
                            // boolean.
                            put("isCorrect", toBooleanString(opt.isCorrect))
                        })
                    }
                })
                put("explanation", data?.explanation ?: "")
            })
        }
    }

    /**
     * Trims and lowercases before matching, so " YES " gives "true", while null, "0", "no" or any
     * other text gives "false".
     */
    fun toBooleanString(rawValue: String?): String {
        return when (rawValue?.trim()?.lowercase()) {
            "true", "1", "yes" -> "true"
            else -> "false"
        }
    }
}

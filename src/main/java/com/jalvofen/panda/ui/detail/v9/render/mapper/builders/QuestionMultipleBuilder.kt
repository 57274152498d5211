/*
 * Converts a multiple-choice question model into a JSON component tagged "question_multiple", with
 * "questions" and "explanations" arrays under "data". Input that is null or not
 * V9QuestionMultipleData still yields the full component with both arrays empty, so the result is
 * never actually null.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper.builders

import com.jalvofen.panda.ui.detail.v9.V9QuestionMultipleData
import com.jalvofen.panda.ui.detail.v9.render.mapper.ComponentBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 多选题构建器
 */
class QuestionMultipleBuilder : ComponentBuilder {

    override fun build(rawData: Any?): JSONObject? {
        val data = rawData as? V9QuestionMultipleData

        return JSONObject().apply {
            put("componentType", "question_multiple")
            put("data", JSONObject().apply {
                put("questions", JSONArray().apply {
                    data?.questions?.forEach { q ->
                        put(JSONObject().apply {
                            put("number", q.number)
                            put("answer", JSONArray().apply {
                                // A null answer list produces an empty "answer" array, so the key
                                // is always present.
                                q.answer?.forEach { put(it) }
                            })
                        })
                    }
                })
                put("explanations", JSONArray().apply {
                    data?.explanations?.forEach { exp ->
                        put(JSONObject().apply {
                            put("number", exp.number)
                            // A missing explanation is written as an empty string rather than
                            // leaving the key out.
                            put("explanation", exp.explanation ?: "")
                            put("answer", JSONArray().apply {
                                exp.answer?.forEach { put(it) }
                            })
                        })
                    }
                })
            })
        }
    }
}

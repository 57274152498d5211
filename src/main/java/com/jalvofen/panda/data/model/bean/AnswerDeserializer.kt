/*
 * Gson deserializer that turns a JSON object into an Answer holding only steps, and any other
 * element into an Answer holding only answerText.
 */
package com.jalvofen.panda.data.model.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AnswerDeserializer : JsonDeserializer<Answer> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Answer {
        return if (json.isJsonObject) {
            val steps = mutableListOf<String>()
            // Expects a "steps" array, so a missing key or a non-array value makes deserialization
            // throw.
            val jsonArray = json.asJsonObject.get("steps").asJsonArray
            for (i in jsonArray){
                steps.add(i.asString)
            }
            Answer(steps, null)
        } else {
            Answer(null, json.asString)
        }
    }
}

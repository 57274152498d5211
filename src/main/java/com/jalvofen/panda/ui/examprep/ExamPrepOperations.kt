/*
 * Checks a JSON response envelope's status code and returns its data element, or throws Failure
 * carrying a code.
 */
package com.jalvofen.panda.ui.examprep

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import java.io.IOException

object ExamPrepOperations {
    class Failure(val code: String) : IOException(code)

    fun unwrap(raw: String, flashcards: Boolean, allowEmpty: Boolean): JsonElement {
        if (raw.isBlank()) {
            // With allowEmpty, a blank body or null data yields JsonNull instead of
            // EMPTY_RESPONSE.
            if (allowEmpty) return JsonNull.INSTANCE
            throw Failure("EMPTY_RESPONSE")
        }
        val root = JsonParser.parseString(raw)
        if (!root.isJsonObject) throw Failure("INVALID_RESPONSE")
        val envelope = root.asJsonObject
        /**
         * Flashcard responses succeed with code 0, others with statusCode 200..299; a missing code
         * passes, while statusCode 404 throws Failure("404").
         */
        val code = envelope[if (flashcards) "code" else "statusCode"]?.asInt
        if (code != null && if (flashcards) code != 0 else code !in 200..299) throw Failure(code.toString())
        val data = envelope["data"]
        if (data == null || data.isJsonNull) {
            if (allowEmpty) return JsonNull.INSTANCE
            throw Failure("EMPTY_RESPONSE")
        }
        return data
    }
}

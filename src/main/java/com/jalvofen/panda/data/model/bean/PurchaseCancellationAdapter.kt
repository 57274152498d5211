/*
 * Gson adapter for a subscription cancellation flag. It reads a JSON boolean, or a number or
 * string spelling 1/0 or true/false, and throws JsonParseException on anything else.
 */
package com.jalvofen.panda.data.model.bean

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class PurchaseCancellationAdapter : TypeAdapter<Boolean>() {
    override fun write(
        writer: JsonWriter,
        value: Boolean?,
    ) {
        // A null value is written as JSON null.
        writer.value(value)
    }

    /**
     * A JSON null or any other token type falls to the last branch and throws.
     */
    override fun read(reader: JsonReader): Boolean =
        when (reader.peek()) {
            JsonToken.BOOLEAN -> {
                reader.nextBoolean()
            }

            // nextString reads numbers as text, so 1 and "1" both give true and "TRUE" passes
            // after lowercasing. A value such as 1.0 or 2 throws.
            JsonToken.NUMBER, JsonToken.STRING -> {
                when (reader.nextString().lowercase()) {
                    "1", "true" -> true
                    "0", "false" -> false
                    else -> throw JsonParseException("订阅 isCancelled 必须是布尔值或 0/1")
                }
            }

            else -> throw JsonParseException("订阅 isCancelled 必须是布尔值或 0/1")
        }
}

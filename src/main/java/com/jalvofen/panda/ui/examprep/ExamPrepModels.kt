/*
 * Reads a primitive field as a string, giving null if absent, non-primitive or blank.
 */
package com.jalvofen.panda.ui.examprep

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.text(key: String) = get(key)?.takeIf(JsonElement::isJsonPrimitive)?.asString?.takeIf { it.isNotBlank() }

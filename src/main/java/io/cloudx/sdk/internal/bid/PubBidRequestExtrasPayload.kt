/*
 * Turns publisher-supplied bid request extras into values org.json can hold, dropping and logging
 * what it cannot represent. coercePubBidRequestExtra parses minFloor as one non-negative finite
 * double and minFloors as a JSONArray of them. Every other key goes to toJsonCompatibleValue,
 * which recurses through maps, iterables and primitive arrays via toJsonObject and toJsonArray.
 * toPubBidRequestExtrasJson builds the object by putting each map entry as given.
 */
package io.cloudx.sdk.internal.bid

import io.cloudx.sdk.CloudXLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns the double if it is finite and non-negative, otherwise `null`.
 */
private val Any?.asFiniteFloor: Double?
    get() = this.asFiniteDouble?.takeIf { it >= 0.0 }

/**
 * Strings are trimmed before parsing, so " 2.5 " gives 2.5; text that parses to NaN or infinity is
 * rejected like any other non-finite value.
 */
private val Any?.asFiniteDouble: Double?
    get() = when (this) {
        is Number -> toDouble().takeIf(Double::isFinite)
        is String -> trim().toDoubleOrNull()?.takeIf(Double::isFinite)
        else -> null
    }

private val Any?.asDoubleList: List<Double>?
    get() {
        val entries = when (this) {
            is Iterable<*> -> toList()
            is Array<*> -> toList()
            is DoubleArray -> toList()
            is FloatArray -> toList()
            is IntArray -> toList()
            is LongArray -> toList()
            is String -> {
                // A blank string returns null; other text must parse as a JSON array such as [0.5,
                // "1"], and any parse failure also returns null.
                val raw = trim().takeIf(String::isNotEmpty)
                    ?: return null
                runCatching {
                    val array = org.json.JSONArray(raw)
                    List(array.length()) { index -> array.get(index) }
                }.getOrNull() ?: return null
            }
            else -> return null
        }

        if (entries.isEmpty()) return null

        // All or nothing: the return inside the inlined forEach leaves the getter, so one null,
        // non-numeric, negative or non-finite entry discards the whole list; [1, "2"] gives [1.0,
        // 2.0] while [1, -1] gives null.
        return buildList(entries.size) {
            entries.forEach { value ->
                add(value?.asFiniteFloor ?: return null)
            }
        }
    }

internal fun coercePubBidRequestExtra(
    key: String,
    value: Any,
    logger: CloudXLogger,
): Any? = when (key) {
    "minFloor" -> value.asFiniteFloor.also { floor ->
        if (floor == null) {
            logger.w("Dropped invalid minFloor value: $value")
        }
    }
    "minFloors" -> value.asDoubleList?.let(::JSONArray).also { floors ->
        if (floors == null) {
            logger.w("Dropped invalid minFloors value: $value")
        }
    }
    else -> value.toJsonCompatibleValue(path = "local_extra_parameters.$key", logger = logger)
}

private fun Map<*, *>.toJsonObject(path: String, logger: CloudXLogger): JSONObject? {
    val result = JSONObject()

    // Non-string keys and values that convert to null are skipped one at a time and the rest of
    // the map is kept, unlike toJsonArray.
    entries.forEach { (key, value) ->
        val jsonKey = key as? String ?: run {
            logger.w("Dropped $path entry with non-string key: $key")
            return@forEach
        }
        val jsonValue = value.toJsonCompatibleValue(path = "$path.$jsonKey", logger = logger)
        if (jsonValue != null) {
            result.put(jsonKey, jsonValue)
        }
    }

    // A map left with no entries returns null, so its parent drops the key instead of writing {}.
    return result.takeIf { it.length() > 0 }
}

private fun Iterable<*>.toJsonArray(path: String, logger: CloudXLogger): JSONArray? {
    val result = JSONArray()

    forEachIndexed { index, value ->
        val jsonValue = value.toJsonCompatibleValue(path = "$path[$index]", logger = logger)
        // One unconvertible element, including a null or an empty nested map or list, discards the
        // whole array; the path gains [index], so a log reads like local_extra_parameters.tags[2].
        if (jsonValue == null) {
            logger.w("Discarding $path: element at index $index is unsupported")
            return null
        }
        result.put(jsonValue)
    }

    return result.takeIf { it.length() > 0 }
}

private fun Any?.toJsonCompatibleValue(path: String, logger: CloudXLogger): Any? = when (this) {
    // Double and Float are matched before the general Number branch so NaN and infinities are
    // caught there; a null value is dropped without a log.
    null -> null
    is Double -> toFiniteDouble().also { finiteValue ->
        if (finiteValue == null) {
            logger.w("Dropped $path: non-finite Double ($this) not permitted in JSON")
        }
    }
    is Float -> toFiniteFloat().also { finiteValue ->
        if (finiteValue == null) {
            logger.w("Dropped $path: non-finite Float ($this) not permitted in JSON")
        }
    }
    is String, is Number, is Boolean -> this
    is Map<*, *> -> toJsonObject(path, logger)
    is Iterable<*> -> toJsonArray(path, logger)
    is Array<*> -> asList().toJsonArray(path, logger)
    is DoubleArray -> toList().toJsonArray(path, logger)
    is FloatArray -> toList().toJsonArray(path, logger)
    is IntArray -> toList().toJsonArray(path, logger)
    is LongArray -> toList().toJsonArray(path, logger)
    else -> {
        logger.w("Dropped $path of unsupported type ${this::class.java.simpleName}")
        null
    }
}

private fun Double.toFiniteDouble(): Double? = takeIf(Double::isFinite)

private fun Float.toFiniteFloat(): Float? = takeIf(Float::isFinite)

/**
 * Converts publisher-provided bid request extras to a JSON object, or `null` when there are none.
 */
internal fun Map<String, Any>.toPubBidRequestExtrasJson(): JSONObject? {
    if (isEmpty()) return null

    return JSONObject().apply {
        entries.forEach { (key, value) ->
            put(key, value)
        }
    }
}

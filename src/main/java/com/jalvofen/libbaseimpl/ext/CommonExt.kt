package com.jalvofen.libbaseimpl.ext

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Pull-to-refresh runs [onRefresh]. */
fun SwipeRefreshLayout.init(onRefresh: () -> Unit) {
    setOnRefreshListener { onRefresh() }
}

/**
 * The fields of [bean], as Gson names them, as text parts for a multipart request. Null fields
 * are left out; nested objects are sent as JSON.
 */
fun toPartMap(bean: Any): Map<String, RequestBody> {
    val textType = "text/plain".toMediaType()
    return Gson().toJsonTree(bean).asJsonObject.entrySet()
        .filter { !it.value.isJsonNull }
        .associate { (name, value) ->
            name to (if (value is JsonPrimitive) value.asString else value.toString()).toRequestBody(textType)
        }
}

/** This JSON object as a map; nested objects and arrays become maps and lists, JSON null null. */
fun JSONObject.toMutableMap(): MutableMap<String, Any?> =
    keys().asSequence().associateWithTo(LinkedHashMap()) { jsonValue(get(it)) }

private fun jsonValue(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMutableMap()
    is JSONArray -> (0 until value.length()).map { jsonValue(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
}

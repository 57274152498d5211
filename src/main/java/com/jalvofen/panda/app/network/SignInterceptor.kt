/*
 * Signs each outgoing OkHttp request with a lowercase MD5 hex digest. intercept gathers the
 * timestamp header, the query parameters and, for JSON bodies, the top-level body fields into a
 * key-sorted map. It joins them as key=value pairs separated by "&", appends the app key and
 * hashes the result. The sign always goes into a "sign" header. GET requests also get sign and
 * timestamp as query parameters, while POST, PUT and PATCH get them written into a JSON body. The
 * body is read through a buffer twice: once to collect parameters and once to rewrite it.
 */
package com.jalvofen.panda.app.network

import com.blankj.utilcode.util.EncryptUtils
import com.jalvofen.libbase.util.LogUtils
import java.nio.charset.Charset
import java.util.Locale
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class SignInterceptor : Interceptor {

    private val signParam = "sign"
    private val bodyKeyParam = "body-key"
    private val timestampParam = "timestamp"

    private val appKey = APP_KEY
    private val charset = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val signParams = collectSignParams(request)
        val signString = buildSignString(signParams)
        val data = appendAppKey(signString)
        // Lowercasing with Locale.ROOT keeps the hex digest the same whatever the device locale
        // is.
        val sign = EncryptUtils.encryptMD5ToString(data).lowercase(Locale.ROOT)

        LogUtils.debugInfo("okHttp", "需要签名的数据：$signString，签名：$sign")

        val builder = request.newBuilder()
        builder.addHeader(signParam, sign)

        when (request.method.uppercase(Locale.ROOT)) {
            "GET" -> {
                val newUrl = request.url.newBuilder()
                    .addQueryParameter(signParam, sign)
                    .addQueryParameter(timestampParam, request.headers[timestampParam].orEmpty())
                    .build()
                builder.url(newUrl)
            }

            "POST", "PUT", "PATCH" -> {
                writeSignedBody(request, builder, sign)
            }

            // OPTIONS/DELETE/HEAD 等方法不添加body
        }

        return chain.proceed(builder.build())
    }

    private fun collectSignParams(request: Request): Map<String, Any> {
        val headers = request.headers
        val params = mutableMapOf<String, Any>()
        addTimestamp(headers, params)
        addQueryParams(request.url, params)
        request.body?.let {
            if (it.contentType()?.toString()?.contains("json") == true) {
                addBodyParams(request, params)
            }
        }
        // Sorting makes the signed string independent of insertion order: {timestamp=0, b=2, a=1}
        // becomes a=1&b=2&timestamp=0.
        return params.toSortedMap()
    }

    private fun addTimestamp(headers: Headers, params: MutableMap<String, Any>) {
        // A missing or non-numeric header is signed as 0.
        val timestamp = headers[timestampParam]?.toLongOrNull() ?: 0L
        params[timestampParam] = timestamp
    }

    private fun addQueryParams(url: HttpUrl, params: MutableMap<String, Any>) {
        val names = url.queryParameterNames.sorted()
        for (name in names) {
            val value = url.queryParameter(name).orEmpty()
            // queryParameter returns only the first value of a repeated name. A query or body key
            // named "timestamp" overwrites the header value, because it is added later.
            params[name] = value
        }
    }

    private fun addBodyParams(request: Request, params: MutableMap<String, Any>) {
        val bodyString = readBodyString(request)
        if (bodyString.isNotBlank()) {
            // A top-level array has no keys, so it is signed under "body-key". buildSignString
            // writes that entry without its name.
            if (isJsonArray(bodyString)) {
                // 如果是数组，将整个数组作为一个参数添加
                val arrayString = joinJsonArray(JSONArray(bodyString))
                if (arrayString != null) {
                    params[bodyKeyParam] = arrayString
                }
            } else {
                // 否则解析为 JSONObject
                val json = JSONObject(bodyString)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Nested objects and maps are skipped. Arrays are flattened and dropped when
                    // joinJsonArray gives null. Numbers are truncated to Int, so 2.9 signs as 2.
                    // Other values, such as strings, booleans and JSONObject.NULL, are signed by
                    // their toString text.
                    when (val value = json[key]) {
                        is JSONObject -> {
                        }

                        is Map<*, *> -> {
                        }

                        is JSONArray -> {
                            val arrayString = joinJsonArray(value)
                            if (arrayString != null) {
                                params[key] = arrayString
                            }
                        }

                        is Number -> params[key] = value.toInt()

                        else -> params[key] = value
                    }
                }
            }
        }
    }

    private fun buildSignString(params: Map<String, Any>): String {
        val builder = StringBuilder()
        params.forEach { (key, value) ->
            when (key) {
                // For example, an array body [1,2,3] adds "1,2,3&" with no "body-key=" prefix.
                bodyKeyParam -> builder.append(value).append("&")
                else -> builder.append("$key=$value").append("&")
            }
        }
        // Drops the trailing "&". The map always holds timestamp, so the builder is never empty
        // here; {a=1, timestamp=0} gives "a=1&timestamp=0".
        builder.deleteCharAt(builder.lastIndex)
        return builder.toString()
    }

    /**
     * The key is appended directly, with no separator before it.
     */
    private fun appendAppKey(param: String): String = param + appKey

    private fun writeSignedBody(request: Request, builder: Request.Builder, sign: String) {
        val body = request.body

        // 获取原始timestamp，如果没有则使用0
        val timest = request.header(timestampParam)?.toLongOrNull() ?: 0L

        // A body-less POST/PUT/PATCH gets a JSON body holding just sign and timestamp.
        if (body == null) {
            // 如果没有body，创建一个只包含sign和timestamp的JSON对象
            val json = JSONObject().apply {
                put(signParam, sign)
                put(timestampParam, timest)
            }
            val mediaType = "application/json".toMediaType()
            val requestBody = json.toString().toRequestBody(mediaType)
            builder.method(request.method, requestBody)
        } else {
            val contentType = body.contentType()
            val isJsonBody = contentType?.toString()?.contains("json") == true

            if (isJsonBody) {
                // 如果是JSON格式的body，将sign添加到body中
                val bodyString = readBodyString(request)
                val newBodyString = if (bodyString.isBlank()) {
                    // 如果body为空，只添加sign和timestamp
                    JSONObject().apply {
                        put(signParam, sign)
                        put(timestampParam, timest)
                    }.toString()
                } else {

                    // 原有JSON body，添加/更新sign字段
                    try {
                        // Object bodies get sign and timestamp fields, replacing any existing
                        // ones. Array bodies pass through unchanged, because they have no keys.
                        if (!isJsonArray(bodyString)) {
                            val json = JSONObject(bodyString)
                            json.put(signParam, sign)
                            json.put(timestampParam, timest)
                            json.toString()
                        } else {
                            bodyString
                        }
                    } catch (e: Exception) {
                        // 如果解析失败，保持原body不变
                        LogUtils.debugInfo("okHttp", "解析JSON失败，保持原body: ${e.message}")
                        bodyString
                    }
                }
                // The original content type, including any charset, is reused for the rewritten
                // body.
                val mediaType = contentType
                val requestBody = newBodyString.toRequestBody(mediaType)
                builder.method(request.method, requestBody)
            } else {
                // 如果不是JSON格式，保持原样
                LogUtils.debugInfo("okHttp", "非JSON格式的body，不添加签名到body中")
            }
        }
    }

    private fun readBodyString(request: Request): String {
        val body = request.body ?: return ""
        val buffer = Buffer()
        // Loads the whole body into memory.
        body.writeTo(buffer)
        // Uses the charset from the content type, falling back to UTF-8.
        val charset = body.contentType()?.charset(this.charset) ?: this.charset
        return buffer.readString(charset)
    }

    /**
     * 检查字符串是否为JSON数组格式
     */
    private fun isJsonArray(data: String): Boolean {
        // 检查返回的对象是否是JSONArray类型
        return when (JSONTokener(data).nextValue()) {
            is JSONArray -> true
            else -> false
        }
    }

    /**
     * 判断数组元素是否为带中括号的数组
     * @param element 数组元素
     * @return 如果元素是带中括号的数组返回true，否则返回false
     */
    private fun isBracketedArray(element: Any): Boolean {
        // A string starting with "[" still counts as a plain value and is joined.
        if (element is String) {
            return false  // 字符串类型不是数组
        }

        // 先将元素转换为字符串
        val elementStr = element.toString()

        // Non-string elements, such as a nested JSONArray, whose text begins with "[" count as
        // bracketed.
        return elementStr.trim().startsWith("[")
    }

    /**
     * 连接JSONArray的元素
     */
    private fun joinJsonArray(jsonArray: JSONArray): String? {
        if (jsonArray.length() > 0) {
            val lists = jsonArray.let { array ->
                (0 until array.length()).map { index ->
                    array[index]
                }
            }

            val firstElement = lists.firstOrNull()

            // 如果第一个元素是 JSONObject 或带中括号的数组，则不参与拼接
            if (firstElement is JSONObject || isBracketedArray(firstElement as Any)) {
                // 直接返回 null
                return null
            } else {
                // 正常过滤逻辑
                val keys = lists.filter { it.toString() != "null" }
                    .toMutableList()
                    .map { key ->
                        when (key) {
                            is String -> key.trim().removePrefix("\"").removeSuffix("\"").trim()
                            is Number -> key.toInt()
                            else -> key
                        }
                    }.joinToString(",")
                return keys

            }
        } else {
            // An empty array gives null, so its key is not signed.
            return null
        }
    }
}

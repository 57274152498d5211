/*
 * Collects metric fields into a string-keyed map. Each setter returns the same instance, so calls
 * can be chained, and setting a key again overwrites its earlier value. The result can be read as
 * JSON or as a map.
 */
package io.cloudx.sdk.internal.tracker.metrics

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import org.json.JSONObject

class MetricsData {

    private val map = mutableMapOf<String, Any>()

    fun adFormat(adType: AdType) = apply { map["adFormat"] = adType.name }
    fun adUnitId(id: String) = apply { map["adUnitId"] = id }
    fun adNetwork(network: AdNetwork) = apply { map["adNetwork"] = network.networkName }
    fun bidId(id: String) = apply { map["bidId"] = id }

    fun bidRank(rank: Int) = apply { map["bidRank"] = rank }
    fun requestSize(bytes: Long) = apply { map["requestSize"] = bytes }
    fun responseSize(bytes: Long) = apply { map["responseSize"] = bytes }
    fun httpCode(code: Int) = apply { map["httpCode"] = code }
    /**
     * Stored under the key "duration", not "durationMs".
     */
    fun durationMs(ms: Long) = apply { map["duration"] = ms }

    /**
     * Sets errorCode from the nested code value and sets errorMessage. errorCause is written only
     * when the error has a cause; otherwise that key stays absent.
     */
    fun error(error: CloudXError) = apply {
        map["errorCode"] = error.code.code
        errorMessage(error.message)
        error.cause?.let { cause(it) }
    }

    fun cause(throwable: Throwable) = apply { map["errorCause"] = throwable.toString() }
    fun errorMessage(msg: String) = apply { map["errorMessage"] = msg }

    fun put(key: String, value: Any) = apply { map[key] = value }

    fun toJson(): String = toJsonObject().toString()

    fun toJsonObject() = JSONObject(map)

    /**
     * Returns a separate copy, so later setter calls do not change it.
     */
    fun toMap() = map.toMap()
}

package io.cloudx.sdk.internal.tracker

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds tracking payloads from the configured field list ([trackers], e.g. "bidRequest.app.bundle",
 * "bidResponse.id", "bid.price", "sdk.placement"): per auction it keeps the bid request, the bid
 * response and SDK-set values, and joins the resolved fields with ';' in configured order (a field
 * that cannot be resolved is empty).
 */
internal class TrackingFieldResolver(private val trackers: List<String>) {

    private class AuctionData {
        @Volatile var request: JSONObject? = null
        @Volatile var response: JSONObject? = null
        val sdkParams = ConcurrentHashMap<String, String>()
    }

    private val auctions = ConcurrentHashMap<String, AuctionData>()

    private fun data(auctionId: String) = auctions.getOrPut(auctionId) { AuctionData() }

    fun setRequestData(auctionId: String, requestJson: JSONObject) {
        data(auctionId).request = requestJson
    }

    fun setResponseData(auctionId: String, responseJson: JSONObject) {
        data(auctionId).response = responseJson
    }

    fun setSdkParam(auctionId: String, key: String, value: String) {
        data(auctionId).sdkParams[key] = value
    }

    fun buildPayload(auctionId: String, bidId: String? = null): String =
        trackers.joinToString(";") { resolveField(auctionId, it, bidId)?.toString().orEmpty() }

    /** The value of one field path for an auction (and, for "bid." paths, the bid [bidId]). */
    fun resolveField(auctionId: String, field: String, bidId: String? = null): Any? {
        val data = auctions[auctionId] ?: return null
        val root = field.substringBefore('.')
        val path = field.substringAfter('.', "")
        return when (root) {
            "sdk" -> data.sdkParams[field]
            "bidRequest" -> data.request?.let { walk(it, path) }
            "bidResponse" -> data.response?.let { walk(it, path) }
            "bid" -> findBid(data.response, bidId)?.let { walk(it, path) }
            else -> null
        }
    }

    private fun findBid(response: JSONObject?, bidId: String?): JSONObject? {
        val seatBids = response?.optJSONArray("seatbid") ?: return null
        for (i in 0 until seatBids.length()) {
            val bids = seatBids.optJSONObject(i)?.optJSONArray("bid") ?: continue
            for (j in 0 until bids.length()) {
                val bid = bids.optJSONObject(j) ?: continue
                if (bidId == null || bid.optString("id") == bidId) return bid
            }
        }
        return null
    }

    /** Follows a dotted path; a numeric segment indexes an array. */
    private fun walk(start: Any, path: String): Any? {
        if (path.isEmpty()) return start
        var node: Any? = start
        for (segment in path.split('.')) {
            node = when (node) {
                is JSONObject -> node.opt(segment)
                is JSONArray -> segment.toIntOrNull()?.let { node.opt(it) }
                else -> null
            }
            if (node == null || node == JSONObject.NULL) return null
        }
        return node
    }
}

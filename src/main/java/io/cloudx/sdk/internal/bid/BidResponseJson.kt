/*
 * Turns the auction server's JSON into a BidResponse, or into a NETWORK_INVALID_RESPONSE failure
 * when anything throws while parsing. Each seat's bids become Bid values. The network is taken
 * from ext.cloudx.network, falling back to the seat name, and ids that match no known network
 * become AdNetwork.Unknown. A CloudX bid with no recognised creative type is skipped after being
 * reported to both trackers.
 */
package io.cloudx.sdk.internal.bid

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.config.objects
import io.cloudx.sdk.internal.config.optStringOrNull
import io.cloudx.sdk.internal.config.toBundle
import io.cloudx.sdk.internal.renderer.CreativeType
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.toBidRequestString
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import org.json.JSONObject

/**
 * Parses an auction response (OpenRTB shape): {"id", "seatbid": [{"seat", "bid": [{"id", "adm",
 * "price" (CPM, USD), "dealid", "crid", "ext": {"cloudx": {"rank", "network", "adapter_extras",
 * "creative_type", "round_id", "line_item_id", "telemetry"}}}]}], "nbr", "ext": {"telemetry",
 * "seatnonbid": [{"seat", "nonbid": [{"impid", "statuscode"}]}]}}.
 * A bid's revenue is its price per impression (price / 1000). A CloudX-rendered bid without a
 * known creative type cannot be shown, so it is dropped and reported as an SDK error.
 */
internal fun jsonToBidResponse(
    json: String,
    eventTracker: EventTracker,
    eventTelemetryTracker: EventTelemetryTracker,
): CXResult<BidResponse> = try {
    val root = JSONObject(json)
    // A missing auction id throws and fails the whole response.
    val auctionId = root.getString("id")
    // A missing seatbid or bid array gives an empty list; entries that are not objects are
    // skipped.
    val seatBids = root.optJSONArray("seatbid").objects().map { seat ->
        val seatName = seat.optStringOrNull("seat")
        SeatBid(seat.optJSONArray("bid").objects().mapNotNull { bid ->
            val ext = bid.optJSONObject("ext")?.optJSONObject("cloudx") ?: JSONObject()
            val networkId = ext.optStringOrNull("network") ?: seatName ?: ""
            // The id is lowercased before comparing; an unmatched id is kept in its original case.
            val network = AdNetwork.entries.firstOrNull { it.toBidRequestString() == networkId.lowercase() }
                ?: AdNetwork.Unknown(networkId)
            // Matched against CreativeType names ignoring case; an unrecognised value gives null.
            val creativeType = ext.optStringOrNull("creative_type")
                ?.let { type -> CreativeType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) } }
            if (network == AdNetwork.CloudX && creativeType == null) {
                val message = "CloudX bid ${bid.optString("id")} dropped: missing or unknown creative_type"
                // Only the first 500 characters of the raw response are attached.
                eventTracker.trackError(message, json.take(500))
                eventTelemetryTracker.trackError(message, json.take(500))
                return@mapNotNull null
            }
            // A bid without an id throws and fails the whole response, not just that bid; price is
            // per thousand, so 2.5 gives revenue 0.0025, and a missing price gives 0; a missing
            // rank becomes Int.MAX_VALUE, above any rank the server sends.
            Bid(
                id = bid.getString("id"),
                adm = bid.optString("adm"),
                revenue = bid.optDouble("price", 0.0) / 1000.0,
                adNetwork = network,
                rank = ext.optInt("rank", Int.MAX_VALUE),
                adapterExtras = ext.optJSONObject("adapter_extras").toBundle(),
                rawJson = bid,
                creativeType = creativeType,
                dealId = bid.optStringOrNull("dealid"),
                creativeId = bid.optStringOrNull("crid"),
                roundId = ext.optStringOrNull("round_id"),
                lineItemId = ext.optStringOrNull("line_item_id"),
                bidTelemetryPayload = ext.optString("telemetry"),
            )
        })
    }
    val rootExt = root.optJSONObject("ext")
    // nbr is null when absent, so a missing reason is told apart from a 0.
    CXResult.Success(
        BidResponse(
            auctionId = auctionId,
            seatBids = seatBids,
            auctionTelemetryPayload = rootExt?.optString("telemetry").orEmpty(),
            nbr = if (root.has("nbr")) root.optInt("nbr") else null,
            seatNonBids = rootExt?.optJSONArray("seatnonbid").objects().map { seat ->
                SeatNonBid(
                    seat = seat.optStringOrNull("seat"),
                    nonBids = seat.optJSONArray("nonbid").objects().map {
                        // A missing statuscode becomes 0.
                        NonBid(impId = it.optStringOrNull("impid"), statusCode = it.optInt("statuscode"))
                    },
                )
            },
        )
    )
} catch (e: Exception) {
    // Any exception, including bad JSON syntax or a missing required key, becomes a failure
    // carrying its message.
    CloudXErrorCode.NETWORK_INVALID_RESPONSE.toFailure("Invalid bid response: ${e.message}", e)
}

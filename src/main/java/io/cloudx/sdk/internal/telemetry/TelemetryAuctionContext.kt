/*
 * Describes one auction for telemetry and turns it into a JSONObject; auctionId and adUnitId are
 * always written, each optional field only when it has content.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

data class TelemetryAuctionContext(
    val auctionId: String,
    val adUnitId: String,
    val adUnitType: String? = null,
    val adUnitName: String? = null,
    val placement: String? = null,
    val customData: String? = null,
    val winningBidderName: String? = null,
) {
    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("auctionId", auctionId)
        json.put("adUnitId", adUnitId)

        // A null or blank value such as "  " leaves the key out entirely instead of writing an
        // empty string; the four blocks below follow the same rule.
        adUnitType
            ?.takeIf { it.isNotBlank() }
            ?.let { json.put("adUnitType", it) }

        adUnitName
            ?.takeIf { it.isNotBlank() }
            ?.let { json.put("adUnitName", it) }

        placement
            ?.takeIf { it.isNotBlank() }
            ?.let { json.put("placement", it) }

        customData
            ?.takeIf { it.isNotBlank() }
            ?.let { json.put("customData", it) }

        winningBidderName
            ?.takeIf { it.isNotBlank() }
            ?.let { json.put("winningBidderName", it) }

        return json
    }
}

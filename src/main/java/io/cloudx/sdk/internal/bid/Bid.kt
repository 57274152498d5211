/*
 * Holds one bid with its markup, revenue, network, rank, adapter extras and raw JSON, plus
 * optional creative and deal fields.
 */
package io.cloudx.sdk.internal.bid

import android.os.Bundle
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.renderer.CreativeType
import org.json.JSONObject

internal data class Bid(
    val id: String,
    val adm: String,
    val revenue: Double,
    val adNetwork: AdNetwork,
    val rank: Int,
    val adapterExtras: Bundle,
    val rawJson: JSONObject,
    val creativeType: CreativeType? = null,
    val dealId: String? = null,
    val creativeId: String? = null,
    val roundId: String? = null,
    val lineItemId: String? = null,
    val bidTelemetryPayload: String = ""
) {
    /**
     * Looked up from adapterExtras on every access, not stored; null when the bundle lacks
     * "placement_id".
     */
    val networkPlacement: String?
        get() = adapterExtras.getString("placement_id")
}

/*
 * Converts a queued tracking event to and from a flat JSON object with four string keys. toJson
 * and fromJson use the same key names, so a stored event survives a round trip.
 */
package io.cloudx.sdk.internal.tracker.bulk

import org.json.JSONObject

/** One queued tracking event, as stored between sessions and sent in bulk. */
internal data class EventAM(
    val impression: String,
    val campaignId: String,
    val eventName: String,
    val type: String,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("impression", impression)
        .put("campaignId", campaignId)
        .put("eventName", eventName)
        .put("type", type)

    companion object {
        // Malformed JSON or a missing key yields null instead of throwing, so callers can skip
        // unreadable stored entries.
        fun fromJson(json: String): EventAM? = runCatching {
            val o = JSONObject(json)
            EventAM(o.getString("impression"), o.getString("campaignId"), o.getString("eventName"), o.getString("type"))
        }.getOrNull()
    }
}

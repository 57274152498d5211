/*
 * Stand-in for the CloudX ad servers that the io.cloudx SDK calls (panda.cloudx.url): the SDK's
 * configuration (POST /sdk), the auction (POST /auction), the geo lookup (HEAD /geo) and the tracking
 * posts, which are taken and dropped. No ad network is rebuilt: the auction answers with one bid per
 * network whose adapter sent bid extras, and the SDK hands each bid to that network's adapter (and its
 * stand-in in stubs/).
 */
package com.jalvofen.panda.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

internal object CloudXRoutes {

    /** The app's CloudX ad units, as the publisher's dashboard lists them: the OCR interstitial (release and test unit). */
    private val adUnits = listOf("caxRFRCBQBl9Ij3PcoFiS" to "OCR interstitial", "p2KczM_S3lUVMqtz3AQED" to "OCR interstitial (test)")

    fun handle(call: StandInCall) {
        if (call.method == "HEAD" && call.path == "/geo") return call.send(200, ByteArray(0), "text/plain")
        if (call.method != "POST") return call.json(404, JsonObject())
        when (call.path) {
            "/sdk" -> if (call.header("Authorization").isNullOrBlank()) call.json(401, JsonObject()) else call.json(200, config(call))
            "/auction" -> auction(call)
            // Tracking, win/loss and metrics posts.
            else -> call.json(200, JsonObject())
        }
    }

    /** The configuration: endpoints on this server, the app's ad units and, as bidders, the networks whose adapters the SDK reports. */
    private fun config(call: StandInCall): JsonObject {
        val base = "http://${call.header("Host")}"
        val request = call.json ?: JsonObject()
        return JsonObject().apply {
            addProperty("accountId", "stand-in-account")
            addProperty("sessionId", UUID.randomUUID().toString())
            addProperty("appId", request.get("bundle")?.asString ?: "app")
            addProperty("auctionEndpointUrl", "$base/auction")
            addProperty("trackingEndpointUrl", "$base/track")
            addProperty("winLossEndpointUrl", "$base/winloss")
            addProperty("geoEndpointUrl", "$base/geo")
            add("bidders", JsonObject().apply {
                add("cloudx", JsonObject())
                request.getAsJsonArray("adapters")?.forEach { add(it.asJsonObject.get("network").asString, JsonObject()) }
            })
            add("adUnits", JsonArray().apply {
                adUnits.forEach { (id, name) ->
                    add(JsonObject().apply { addProperty("id", id); addProperty("name", name); addProperty("type", "INTERSTITIAL") })
                }
            })
            addProperty("serverTimeMs", System.currentTimeMillis())
        }
    }

    /**
     * One bid per network that sent bid extras, ranked in the order sent; a full-screen impression
     * bids 15.00 USD CPM, anything else 2.00, one dollar less for each later rank. The markup
     * names the network's bid token; the network's placement is the requested ad unit. No
     * network sent extras: no content (no fill).
     */
    private fun auction(call: StandInCall) {
        val request = call.json ?: return call.json(400, JsonObject())
        val imp = request.getAsJsonArray("imp")?.firstOrNull()?.asJsonObject ?: return call.json(400, JsonObject())
        val extras = request.getAsJsonObject("ext")?.getAsJsonObject("cloudx")?.getAsJsonObject("adapter_extras") ?: JsonObject()
        val auctionId = request.get("id")?.asString ?: UUID.randomUUID().toString()
        val top = if (imp.get("instl")?.asInt == 1) 15.0 else 2.0
        val seats = JsonArray()
        extras.keySet().forEachIndexed { rank, network ->
            val token = extras.getAsJsonObject(network).entrySet().firstOrNull()?.value?.asString.orEmpty()
            seats.add(JsonObject().apply {
                addProperty("seat", network)
                add("bid", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("id", "$auctionId-$network")
                        addProperty("impid", imp.get("id")?.asString)
                        addProperty("adm", "stand-in bid for $token")
                        addProperty("price", (top - rank).coerceAtLeast(0.5))
                        add("ext", JsonObject().apply {
                            add("cloudx", JsonObject().apply {
                                addProperty("rank", rank + 1)
                                addProperty("network", network)
                                add("adapter_extras", JsonObject().apply { addProperty("placement_id", imp.get("tagid")?.asString) })
                            })
                        })
                    })
                })
            })
        }
        if (seats.size() == 0) return call.send(204, ByteArray(0), "application/json")
        call.json(200, JsonObject().apply { addProperty("id", auctionId); add("seatbid", seats) })
    }
}

/*
 * Turns ILRD provider events into JSON payloads and sends them through IlrdTrackerApi, tagging
 * each with the most recent unfilled auction for its ad type. Construction subscribes the service
 * and starts two collectors in scope. One passes each service event to sendEvent, and the other
 * keeps noFillCache holding the latest no-fill result per AdType. sendEvent pops the cache entry
 * for the event's adFormat, builds an IlrdEvent, serializes it with toJson and sends it. stop
 * unsubscribes the service and cancels the collectors.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ads.AuctionResult
import io.cloudx.sdk.internal.ilrd.model.IlrdEvent
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Subscribe to all ILRD providers and send events to the ILRD API.
 */
internal class IlrdTracker(
    private val accountId: String,
    private val sessionId: String,
    private val sdkVersion: String,
    private val ilrdService: IlrdService,
    private val trackerApi: IlrdTrackerApi,
    auctionResults: SharedFlow<AuctionResult>,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("IlrdTracker")
) {

    private val logger = CXLogger.forComponent("IlrdTracker")

    /**
     * no fill results mapped by [AdType].
     */
    private val noFillCache = ConcurrentHashMap<AdType, AuctionResult>()

    /**
     * If the service fails to subscribe, events are never collected, but auction results are still
     * cached.
     */
    init {
        ilrdService.subscribe()
            .onSuccess {
                // sendEvent launches its own coroutine, so this collector does not wait on network
                // sends and sends may finish out of order.
                ilrdService.events.onEach { event ->
                    sendEvent(event)
                }.launchIn(scope)
            }
            .onFailure {
                logger.w("ILRD subscribe failed: ${it.formattedMessage}")
            }

        // A later result for the same AdType replaces the entry, and a filled one clears it: a
        // no-fill followed by a fill leaves no entry, so a later event of that type carries no
        // auction ids.
        auctionResults.onEach { result ->
            if (!result.filled) {
                logger.d("Caching no-fill auction: $result")
                noFillCache[result.adType] = result
            } else {
                noFillCache.remove(result.adType)
            }
        }.launchIn(scope)
    }

    fun popCachedAuction(adFormat: AdType?): AuctionResult? {
        return if (adFormat == null) {
            null
        } else {
            // remove both returns and deletes the entry, so each cached no-fill is attached to at
            // most one event.
            noFillCache.remove(adFormat)
        }
    }

    /**
     * Send failures are only logged; the returned Job lets callers wait for completion.
     */
    fun sendEvent(providerEvent: IlrdProviderEvent): Job = scope.launch {
        val cachedAuction = popCachedAuction(providerEvent.adFormat)
        val ilrdEvent = IlrdEvent(
            accountId = accountId,
            sessionId = sessionId,
            os = "android",
            sdkVersion = sdkVersion,
            cxAuctionId = cachedAuction?.auctionId,
            cxAdUnitId = cachedAuction?.adUnitId,
            providerEvent = providerEvent
        )
        val payloadJson = toJson(ilrdEvent)
        logger.d("ILRD event: $payloadJson")
        trackerApi.send(payloadJson)
            .onFailure {
                logger.w("Failed to send ILRD event: ${it.formattedMessage}")
            }
    }

    /**
     * Nullable fields are omitted rather than written as null, while the four session fields,
     * timestamp and platform are always present.
     */
    fun toJson(event: IlrdEvent): String {
        val json = JSONObject()

        json.put("accountId", event.accountId)
        json.put("sessionId", event.sessionId)
        json.put("os", event.os)
        json.put("sdkVersion", event.sdkVersion)

        event.cxAuctionId?.let { json.put("cxAuctionId", it) }
        event.cxAdUnitId?.let { json.put("cxAdUnitId", it) }

        event.providerEvent.let { providerEvent: IlrdProviderEvent ->
            json.put("timestamp", providerEvent.timestamp)
            json.put("platform", providerEvent.platform)
            providerEvent.revenue?.let { json.put("revenue", it) }
            providerEvent.precision?.let { json.put("precision", it) }
            providerEvent.countryCode?.let { json.put("countryCode", it) }
            providerEvent.networkName?.let { json.put("networkName", it) }
            providerEvent.adUnitId?.let { json.put("adUnitId", it) }
            providerEvent.thirdPartyAdPlacementId?.let {
                json.put(
                    "thirdPartyAdPlacementId",
                    it
                )
            }
            // rawAdFormat goes out under the key adFormat.
            providerEvent.rawAdFormat?.let { json.put("adFormat", it) }
            providerEvent.creativeId?.let { json.put("creativeId", it) }
            providerEvent.networkPlacement?.let { json.put("networkPlacement", it) }
            providerEvent.userSegment?.let { json.put("userSegment", it) }
            providerEvent.id?.let { json.put("id", it) }
        }

        return json.toString()
    }

    fun stop() {
        ilrdService.unsubscribe()
        // Cancels the children of the scope's job, which covers both collectors started in init
        // and any sends still running.
        scope.coroutineContext.cancelChildren()
    }

    companion object
}

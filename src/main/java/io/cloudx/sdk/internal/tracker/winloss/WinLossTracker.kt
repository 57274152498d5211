/*
 * Sends bid win/loss events to a tracking endpoint in the background and keeps failed sends for
 * later. sendEvent builds a payload map with WinLossFieldResolver, turns it into JSON and passes
 * it to trackWinLoss. sendPendingEvents empties the pending store and resends each stored entry
 * through that same path. trackWinLoss drops a failure only when its code is a non-retryable
 * client error and puts every other failure back in the store, so an event can keep returning
 * there until it succeeds or hits such an error.
 */
package io.cloudx.sdk.internal.tracker.winloss

import android.content.Context
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.Bid
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.isNonRetryableClientError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class WinLossTracker(private val scope: CoroutineScope,
                              private val winLossFieldResolver: WinLossFieldResolver,
                              private val pendingEventStore: CXPendingEventStore<String>,
                              private val winLossTrackerApi: WinLossTrackerApi,) {
    private val logger: CloudXLogger = CXLogger.forComponent("WinLossTracker")

    /**
     * Returns at once, because the payload is built and sent on the tracker's scope, so the caller
     * never sees whether the send worked.
     */
    fun sendEvent(auctionId : String , bid: Bid, event: BidLifecycleEvent, lossReason: LossReason, error: CloudXError? = null) {
        scope.launch {
            val payloadMap: Map<String, Any?> = winLossFieldResolver.buildWinLossPayload(
                auctionId,
                bid,
                lossReason,
                event,
                error
            )
            val payloadJson = JSONObject(payloadMap).toString()
            trackWinLoss(payloadJson)
        }
    }

    fun sendPendingEvents() {
        scope.launch {
            // The store is cleared before anything is sent, so entries that fail again are stored
            // anew by trackWinLoss rather than kept in place.
            val pendingEvents = pendingEventStore.readAllAndClear()

            if (pendingEvents.isEmpty()) return@launch

            logger.d("Processing ${pendingEvents.size} pending win/loss events")

            // Entries are sent one after another in this coroutine, since each trackWinLoss call
            // suspends on its send.
            pendingEvents.forEach { trackWinLoss(it) }
        }
    }

    private suspend fun trackWinLoss(payloadJson: String) {
        val result = winLossTrackerApi.send(payloadJson)
        when (result) {
            is CXResult.Failure -> {
                // Client errors that cannot succeed on retry are dropped; other failures are stored for a later retry.
                if (result.error.code.isNonRetryableClientError()) {
                    logger.w("Discarding win/loss event due to client error: ${result.error.message}")
                } else {
                    pendingEventStore.append(payloadJson)
                }
            }

            else -> Unit
        }
    }

    companion object {
        fun create(
            context: Context,
            appKey: String,
            endpointUrl: String,
            payloadMap: Map<String, String>,
            trackingFieldResolver: TrackingFieldResolver,
            pendingEventStore: CXPendingEventStore<String>
        ): WinLossTracker {
            // The tracker gets its own IO scope, so its sends run off the calling thread.
            return WinLossTracker(ThreadUtils.createIOScope("WinLossTracker"),
                WinLossFieldResolver(
                    payloadMap, trackingFieldResolver),
                pendingEventStore,
                WinLossTrackerApi(context, appKey, endpointUrl))
        }

    }
}

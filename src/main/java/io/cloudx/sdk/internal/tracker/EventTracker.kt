/*
 * Builds tracking payloads for bid requests, impressions, clicks, SDK init and errors, encrypts
 * each with values derived from the account id, and sends it asynchronously on the injected scope.
 * Single events go through EventTrackerApi, and any failure whose code is not classed as a
 * non-retryable client error appends the event to the pending store. retryPendingEvents drains
 * that store and resubmits everything in one bulk call, re-appending the whole batch on a
 * retryable failure. The pending store is the only state shared between single sends and bulk
 * retries.
 */
package io.cloudx.sdk.internal.tracker

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.isNonRetryableClientError
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.randomUUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Event tracking with XOR-encrypted payloads.
 */
internal class EventTracker(
    private val accountId: String,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val payloadBuilder: PayloadBuilder,
    private val eventTrackerApi: EventTrackerApi,
    private val eventTrackerBulkApi: EventTrackerBulkApi,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("EventTracker"),
    private val pendingEventStore: CXPendingEventStore<EventAM>,
) {
    private val logger = CXLogger.forComponent("EventTracker")

    /**
     * Derives the secret and campaign id from accountId on every call, so all events from one
     * tracker share them; the encrypted text comes first in the pair and the campaign id second.
     */
    private fun encryptPayload(payload: String): Pair<String, String> {
        val xorSecret = XorEncryption.generateXorSecret(accountId)
        val campaignId = XorEncryption.generateCampaignIdBase64(accountId)
        val encryptedPayload = XorEncryption.encrypt(payload, xorSecret)
        return Pair(encryptedPayload, campaignId)
    }

    /**
     * Tracks a bid request event when bid request starts.
     */
    fun trackBidRequest(auctionId: String) {
        val payload = trackingFieldResolver.buildPayload(auctionId)
        val (encrypted, campaignId) = encryptPayload(payload)
        trackEventAsync(encrypted, campaignId, EventType.BID_REQUEST)
    }

    /**
     * Tracks an impression event when an ad is displayed.
     */
    fun trackImpression(auctionId: String, bidId: String) {
        val payload = trackingFieldResolver.buildPayload(auctionId, bidId)
        val (encrypted, campaignId) = encryptPayload(payload)
        trackEventAsync(encrypted, campaignId, EventType.IMPRESSION)
    }

    /**
     * Tracks a click event when an ad is clicked.
     * The auction id in the payload is suffixed with the click count.
     */
    fun trackClick(auctionId: String, bidId: String, clickCount: Int) {
        // Replaces every occurrence of auctionId in the payload text, not only the auction field;
        // for example, auction abc with clickCount 2 becomes abc-2 wherever abc appears.
        val payload = trackingFieldResolver.buildPayload(auctionId, bidId)
            .replace(auctionId, "$auctionId-${clickCount}")
        val (encrypted, campaignId) = encryptPayload(payload)
        trackEventAsync(encrypted, campaignId, EventType.CLICK)
    }

    /**
     * Tracks an SDK init event.
     */
    fun trackSdkInit() {
        val eventId = randomUUID()
        val payload = payloadBuilder.buildSdkInitPayload(eventId)
        val (encrypted, campaignId) = encryptPayload(payload)
        trackEventAsync(encrypted, campaignId, EventType.SDK_INIT)
    }

    /**
     * Tracks an SDK error event.
     */
    fun trackError(errorMessage: String, errorDetails: String) {
        val eventId = randomUUID()
        val payload = payloadBuilder.buildErrorPayload(eventId, errorMessage, errorDetails)
        val (encrypted, campaignId) = encryptPayload(payload)
        trackEventAsync(encrypted, campaignId, EventType.SDK_ERROR)
    }

    /**
     * Sends queued events from the previous session.
     */
    fun retryPendingEvents() {
        scope.launch {
            // The store is emptied before the send, so the events go back into it only if the bulk
            // call fails with a retryable error.
            val pending = pendingEventStore.readAllAndClear()
            if (pending.isNotEmpty()) {
                logger.d("Sending ${pending.size} queued events from previous session")
                sendBulkEvents(pending)
            }
        }
    }

    fun trackEventAsync(
        encryptedPayload: String,
        campaignId: String,
        eventType: EventType,
    ) {
        // The CXResult returned by persistAndSendEvent is dropped here, so callers never learn
        // whether delivery succeeded.
        scope.launch {
            persistAndSendEvent(encryptedPayload, campaignId, eventType)
        }
    }

    private suspend fun persistAndSendEvent(
        encryptedPayload: String,
        campaignId: String,
        eventType: EventType,
    ): CXResult<Unit> {
        // Built before sending so the same record can be queued for the next session if delivery
        // fails.
        val am = EventAM(encryptedPayload, campaignId, eventType.code, eventType.pathSegment)

        val result = eventTrackerApi.send(eventType.pathSegment, encryptedPayload, campaignId, eventType.code)

        when (result) {
            is CXResult.Success -> Unit
            is CXResult.Failure -> {
                // Client errors classed as non-retryable are logged and dropped; every other
                // failure is queued.
                if (isNonRetryableClientError(result.error.code)) {
                    logger.w("$eventType delivery failed with client error, discarding")
                } else {
                    logger.e("$eventType delivery failed, will retry next session")
                    pendingEventStore.append(am)
                }
            }
        }

        return result
    }

    private suspend fun sendBulkEvents(events: List<EventAM>) {
        val result = eventTrackerBulkApi.send(events)
        when (result) {
            is CXResult.Success -> Unit
            is CXResult.Failure -> {
                // On a retryable bulk failure, every event in the batch is re-appended one by one;
                // a non-retryable failure drops the whole batch.
                if (!isNonRetryableClientError(result.error.code)) {
                    for (event in events) {
                        pendingEventStore.append(event)
                    }
                }
            }
        }
    }
}

package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.tracker.winloss.LossReason
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.isNonRetryableClientError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Tracks SDK lifecycle events and sends telemetry to backend.
 *
 * All methods are fire-and-forget: they don't block the caller; the work runs
 * on [scope]. Events that fail to send are persisted for a later retry unless
 * the failure is a non-retryable client error.
 *
 * **Auction-scoped events can be deduplicated** — if an event type listed in
 * `oncePerAuctionEvents` is tracked twice for the same `auctionId`, the second
 * call is dropped.
 */
internal class EventTelemetryTracker(
  private val context: TelemetrySdkContext,
  private val configTelemetryPayload: String,
  private val endpoints: EventTelemetryEndpoints,
  private val api: EventTelemetryApi,
  private val pendingEventStore: CXPendingEventStore<PendingTelemetryEvent>,
  private val trustedClock: TrustedClock,
  /**
   * Set of event types that must be deduplicated per auctionId.
   */
  private val oncePerAuctionEvents: Set<String> = emptySet(),
  private val scope: CoroutineScope = ThreadUtils.createIOScope("EventTelemetryTracker")
) {

  private val logger = CXLogger.forComponent("EventTelemetryTracker")

  /** Composite key for deduplication: auctionId + eventType. */
  private data class AuctionEventKey(val auctionId: String, val eventType: String)

  /**
   * Tracks which (auctionId, eventType) pairs have already fired.
   * Only populated for event types listed in [oncePerAuctionEvents].
   * Entries are removed only through [clearAuctionDedup].
   */
  private val auctionDedupKeys = mutableSetOf<AuctionEventKey>()

  /**
   * Clears deduplication keys for a given auctionId.
   */
  fun clearAuctionDedup(auctionId: String) {
    // This is the same lock that postOncePerAuction takes when adding a key.
    synchronized(auctionDedupKeys) {
      auctionDedupKeys.removeAll { it.auctionId == auctionId }
    }
  }

  /** Builds the event with the common fields, lets [block] add its own, then sends it. */
  private fun postAsync(endpointUrl: String?, block: (JSONObject) -> Unit) {
    // A null endpoint drops the event without a log entry and without launching anything.
    val url = endpointUrl ?: return
    // The timestamp is read on the caller's thread before launching, so it marks when the event
    // was tracked, not when the coroutine runs.
    val clientTrustedTimestamp = trustedClock.now()
    scope.launch {
      val jsonObject = JSONObject()
      jsonObject.put("header", newTelemetryHeader(timestamp = clientTrustedTimestamp))
      jsonObject.put("sdk", context.toJson())
      // An empty config payload is omitted rather than sent as an empty string.
      if (configTelemetryPayload.isNotEmpty()) {
        jsonObject.put("configTelemetryPayload", configTelemetryPayload)
      }
      // block runs after the common fields are set, so a key it puts with the same name replaces
      // the common value.
      block(jsonObject)
      sendAndPersistOnFailure(
        url,
        listOf(jsonObject),
        listOf(PendingTelemetryEvent(endpointUrl = url, event = jsonObject.toString()))
      )
    }
  }

  internal fun postOncePerAuction(
    endpointUrl: String?,
    eventType: String,
    auction: TelemetryAuctionContext,
    block: (JSONObject) -> Unit
  ) {
    // Event types not in oncePerAuctionEvents are never recorded, so they can fire any number of
    // times per auction.
    if (eventType in oncePerAuctionEvents) {
      val key = AuctionEventKey(auction.auctionId, eventType)
      // add returns false when the key is already present. This lock is the same one that
      // clearAuctionDedup takes, so a clear and a check never interleave.
      val isNew = synchronized(auctionDedupKeys) { auctionDedupKeys.add(key) }
      if (!isNew) {
        logger.d("Suppressing duplicate $eventType for auction ${auction.auctionId}")
        return
      }
    }
    // The dedup key has already been recorded, even if the endpoint is null and nothing is sent. A
    // later call for the same auction and type is still suppressed.
    postAsync(endpointUrl, block)
  }

  private suspend fun sendAndPersistOnFailure(
    url: String,
    events: List<JSONObject>,
    fallbackPendingEvents: List<PendingTelemetryEvent>
  ) {
    val result = api.post(url, events)
    if (result is CXResult.Failure) {
      val cloudXError = result.error
      // Non-retryable client errors are dropped for good. Every other failure is persisted,
      // including failures during a retry.
      if (cloudXError.code.isNonRetryableClientError()) {
        logger.w("Discarding ${fallbackPendingEvents.size} telemetry events after client error")
        return
      }

      logger.d("Persisting ${fallbackPendingEvents.size} failed telemetry events for retry")
      // Each event is stored separately as its JSON string together with its URL, so a retry can
      // regroup events by endpoint.
      fallbackPendingEvents.forEach { pendingEventStore.append(it) }
    }
  }

  fun retryPendingEvents() {
    scope.launch {
      // The store is emptied before anything is sent. Events that fail again are appended back
      // through sendAndPersistOnFailure rather than kept in place.
      val events = pendingEventStore.readAllAndClear()
      if (events.isEmpty()) {
        return@launch
      }
      logger.d("Retrying ${events.size} pending telemetry events")
      // Events are grouped by endpoint so each URL receives a single batched post.
      events.groupBy { it.endpointUrl }.forEach { (url, urlEvents) ->
        val jsonEvents = urlEvents
          .mapNotNull { runCatching { JSONObject(it.event) }.getOrNull() }
        sendAndPersistOnFailure(url, jsonEvents, urlEvents)
      }
    }
  }

  // region Public Event Tracking API

  /**
   * Tracks SDK initialization event.
   */
  fun trackInit() = postAsync(endpoints.init) { jsonObject ->
  }

  /**
   * Tracks bid request event.
   *
   * Deduplicated per auctionId when configured in oncePerAuctionEvents.
   */
  fun trackBidRequest(auction: TelemetryAuctionContext) =
    postOncePerAuction(endpoints.bidReq, "bidReq", auction) { jsonObject ->
      jsonObject.putAuction(auction)
    }

  /**
   * Tracks loss event.
   *
   * Deduplicated per auctionId when configured in oncePerAuctionEvents.
   */
  fun trackLoss(
    auction: TelemetryAuctionContext,
    auctionTelemetryPayload: String,
    bidTelemetryPayload: String,
    lossReason: LossReason,
    error: CloudXError? = null,
  ) = postOncePerAuction(endpoints.loss, "loss", auction) { jsonObject ->
    jsonObject.putLossFields(
      auction,
      auctionTelemetryPayload,
      bidTelemetryPayload,
      lossReason,
      error
    )
  }


  /**
   * Error events go through postAsync directly and are never deduplicated.
   */
  fun trackError(
    message: String,
    details: String?
  ) = postAsync(endpoints.error) { jsonObject ->
    jsonObject.putErrorFields(message, details)
  }

  /**
   * Tracks ad load success event.
   *
   * Deduplicated per auctionId when configured in oncePerAuctionEvents.
   */
  fun trackLoadSuccess(
    auction: TelemetryAuctionContext,
    auctionTelemetryPayload: String,
    bidTelemetryPayload: String
  ) = postOncePerAuction(endpoints.loadSuccess, "loadSuccess", auction) { jsonObject ->
    jsonObject.putLoadSuccessFields(auction, auctionTelemetryPayload, bidTelemetryPayload)
  }

  /**
   * Tracks impression event.
   *
   * Deduplicated per auctionId when configured in oncePerAuctionEvents.
   */
  fun trackImpression(
    auction: TelemetryAuctionContext,
    auctionTelemetryPayload: String,
    bidTelemetryPayload: String
  ) = postOncePerAuction(endpoints.impression, "impression", auction) { jsonObject ->
    jsonObject.putImpressionFields(auction, auctionTelemetryPayload, bidTelemetryPayload)
  }

  /**
   * Tracks click event.
   *
   * Deduplicated per auctionId when configured in oncePerAuctionEvents.
   */
  fun trackClick(
    auction: TelemetryAuctionContext,
    auctionTelemetryPayload: String,
    bidTelemetryPayload: String,
    clickCount: Int
  ) = postOncePerAuction(endpoints.click, "click", auction) { jsonObject ->
    jsonObject.putClickFields(auction, auctionTelemetryPayload, bidTelemetryPayload, clickCount)
  }

  /**
   * Tracks reward event.
   *
   * Deduplicated per auctionId when configured in oncePerAuctionEvents.
   */
  fun trackReward(
    auction: TelemetryAuctionContext,
    auctionTelemetryPayload: String,
    bidTelemetryPayload: String,
    rewardAmount: Int,
    rewardLabel: String
  ) = postOncePerAuction(endpoints.reward, "reward", auction) { jsonObject ->
    jsonObject.putRewardFields(
      auction,
      auctionTelemetryPayload,
      bidTelemetryPayload,
      rewardAmount,
      rewardLabel
    )
  }

  // endregion

  private companion object {
    fun JSONObject.putAuction(auction: TelemetryAuctionContext) {
      put("auction", auction.toJson())
    }

    fun JSONObject.putLossFields(
      auction: TelemetryAuctionContext,
      auctionTelemetryPayload: String,
      bidTelemetryPayload: String,
      lossReason: LossReason,
      error: CloudXError?
    ) {
      put("auction", auction.toJson())
      // Empty payload strings are left out of the event. The same rule applies in the other field
      // builders.
      if (auctionTelemetryPayload.isNotEmpty()) {
        put("auctionTelemetryPayload", auctionTelemetryPayload)
      }
      if (bidTelemetryPayload.isNotEmpty()) {
        put("bidTelemetryPayload", bidTelemetryPayload)
      }
      put("lossReason", lossReason.code)
      // errorCode and errorMessage are added only when an error is given.
      if (error != null) {
        put("errorCode", error.code.code)
        put("errorMessage", error.message)
      }
    }

    fun JSONObject.putErrorFields(message: String, details: String?) {
      put("message", message)
      // Details are omitted when null or blank. The payload fields use isNotEmpty instead, so
      // whitespace-only payloads are still sent.
      details?.takeIf { it.isNotBlank() }?.let { put("details", it) }
    }

    fun JSONObject.putLoadSuccessFields(
      auction: TelemetryAuctionContext,
      auctionTelemetryPayload: String,
      bidTelemetryPayload: String
    ) {
      put("auction", auction.toJson())
      if (auctionTelemetryPayload.isNotEmpty()) {
        put("auctionTelemetryPayload", auctionTelemetryPayload)
      }
      if (bidTelemetryPayload.isNotEmpty()) {
        put("bidTelemetryPayload", bidTelemetryPayload)
      }
    }

    fun JSONObject.putImpressionFields(
      auction: TelemetryAuctionContext,
      auctionTelemetryPayload: String,
      bidTelemetryPayload: String
    ) {
      put("auction", auction.toJson())
      if (auctionTelemetryPayload.isNotEmpty()) {
        put("auctionTelemetryPayload", auctionTelemetryPayload)
      }
      if (bidTelemetryPayload.isNotEmpty()) {
        put("bidTelemetryPayload", bidTelemetryPayload)
      }
    }

    fun JSONObject.putClickFields(
      auction: TelemetryAuctionContext,
      auctionTelemetryPayload: String,
      bidTelemetryPayload: String,
      clickCount: Int
    ) {
      put("auction", auction.toJson())
      if (auctionTelemetryPayload.isNotEmpty()) {
        put("auctionTelemetryPayload", auctionTelemetryPayload)
      }
      if (bidTelemetryPayload.isNotEmpty()) {
        put("bidTelemetryPayload", bidTelemetryPayload)
      }
      put("clickCount", clickCount)
    }

    fun JSONObject.putRewardFields(
      auction: TelemetryAuctionContext,
      auctionTelemetryPayload: String,
      bidTelemetryPayload: String,
      rewardAmount: Int,
      rewardLabel: String
    ) {
      put("auction", auction.toJson())
      if (auctionTelemetryPayload.isNotEmpty()) {
        put("auctionTelemetryPayload", auctionTelemetryPayload)
      }
      if (bidTelemetryPayload.isNotEmpty()) {
        put("bidTelemetryPayload", bidTelemetryPayload)
      }
      put("rewardAmount", rewardAmount)
      put("rewardLabel", rewardLabel)
    }
  }
}

/*
 * Turns one resolved tracking template into per-event payload strings. create builds a sample bid
 * request whose id is the literal placeholder, stores it in the TrackingFieldResolver under that
 * same key and keeps the resolver's output as the template. Each build method replaces every
 * occurrence of the placeholder with the real event id, and the metric and error variants append
 * two more ';'-separated fields. The constructor is private, so payloads can only come from the
 * suspending create.
 */
package io.cloudx.sdk.internal.tracker

import android.content.Context
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.bid.BidRequestProvider
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.privacy.PrivacyService
import io.cloudx.sdk.internal.util.escapeSemicolons

internal class PayloadBuilder private constructor(
    private val basePayload: String,
) {
    fun buildSdkInitPayload(
        eventId: String,
    ) = basePayload.replace(PLACEHOLDER_EVENT_ID, eventId)

    fun buildMetricPayload(
        eventId: String,
        metricName: String,
        metricData: String,
    ): String = buildString {
        append(basePayload.replace(PLACEHOLDER_EVENT_ID, eventId))
        append(";")
        // Only the caller-supplied fields go through escapeSemicolons; the resolved template is
        // appended as it is, so its own separators stay intact.
        append(metricName.escapeSemicolons())
        append(";")
        append(metricData.escapeSemicolons())
    }

    fun buildErrorPayload(
        eventId: String,
        errorMessage: String,
        errorDetails: String,
    ): String = buildString {
        append(basePayload.replace(PLACEHOLDER_EVENT_ID, eventId))
        append(";")
        append(errorMessage.escapeSemicolons())
        append(";")
        append(errorDetails.escapeSemicolons())
    }

    /**
     * Produces exactly the error layout, so crash and error payloads share one format.
     */
    fun buildCrashPayload(
        eventId: String,
        errorMessage: String,
        errorDetails: String,
    ) = buildErrorPayload(
        eventId = eventId,
        errorMessage = errorMessage,
        errorDetails = errorDetails
    )

    companion object {

        private const val PLACEHOLDER_EVENT_ID = "{eventId}"

        suspend fun create(
            context: Context,
            accountId: String,
            appId: String,
            appKey: String,
            sessionId: String,
            sessionMetricsTracker: SessionMetricsTracker,
            trackingFieldResolver: TrackingFieldResolver,
            geoInfo: GeoInfo,
            privacyService: PrivacyService,
            pluginVersion: String? = null,
        ): PayloadBuilder {

            // The ad unit id is empty and the type is fixed to standard banner, so any
            // unit-specific fields in the template carry these values for every event.
            val bidRequestParams = BidRequestProvider.Params(
                adUnitId = "",
                adType = AdType.Banner.Standard,
                accountId = accountId,
                appKey = appKey,
                appId = appId,
            )

            // create sample bid request and add to the field resolver
            val bidRequest = BidRequestProvider(
                context = context,
                sessionMetricsTracker = sessionMetricsTracker,
                adapterBidRequestExtrasProviders = emptyMap(),
                geoInfo = geoInfo,
                privacyService = privacyService,
                sessionId = sessionId,
                pluginVersion = pluginVersion,
            ).createBidRequest(bidRequestParams, PLACEHOLDER_EVENT_ID)

            // The request is stored under the placeholder key, and buildPayload below must read it
            // back with that same key.
            trackingFieldResolver.setRequestData(PLACEHOLDER_EVENT_ID, bidRequest)

            return PayloadBuilder(
                basePayload = trackingFieldResolver.buildPayload(PLACEHOLDER_EVENT_ID),
            )
        }
    }
}

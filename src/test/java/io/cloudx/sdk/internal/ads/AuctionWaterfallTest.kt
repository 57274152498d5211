/*
 * Builds a full interstitial loading pipeline around a canned bid response and runs one load: bid
 * request provider, bid API, event and telemetry trackers, auction coordinator and AdLoader, with
 * every endpoint at localhost port 1. The coordinator's adapter factory records each bid it is
 * asked to build. It returns a FakeDelegate that succeeds only for chosen ids, so a test reads
 * both the outcome and the order the bids were tried. The last test builds a bid request alone to
 * check that GDPR comes from stored consent-tool preferences.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.bid.BidApi
import io.cloudx.sdk.internal.bid.BidRequestProvider
import io.cloudx.sdk.internal.bid.BidResponseOverrideLoader
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.privacy.ManualPrivacyState
import io.cloudx.sdk.internal.privacy.PrivacyService
import io.cloudx.sdk.internal.privacy.TCFProviderImpl
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.telemetry.EventTelemetryApi
import io.cloudx.sdk.internal.telemetry.EventTelemetryEndpoints
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryApi
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.EventTrackerApi
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import io.cloudx.sdk.internal.util.CXResult
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The CloudX auction decision: bids are tried in server rank order, the first adapter that loads
 * wins, CloudX-rendered bids without a creative type never reach an adapter, and a round where
 * every candidate fails is a no-fill.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuctionWaterfallTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Bid ids in the order the adapter factory was called; load returns a copy next to the result.
     */
    private val tried = mutableListOf<String>()

    /**
     * Adapter whose load result is fixed when it is built. On failure it publishes a NO_FILL error
     * on lastErrorEvent before returning false, and the no-fill test expects that code in the
     * round's result.
     */
    private class FakeDelegate(private val bidId: String, override val revenue: Double, private val loads: Boolean) :
        CXAdapterDelegate {
        override val lastErrorEvent = MutableStateFlow<CloudXError?>(null)
        override val adFormat = CloudXAdFormat.INTERSTITIAL
        override val adUnitId = "unit"
        override val placement: String? = null
        override val networkName = bidId
        override val networkPlacement: String? = null
        override suspend fun load(): Boolean {
            if (!loads) lastErrorEvent.value = CloudXErrorCode.NO_FILL.let { io.cloudx.sdk.CloudXError(it) }
            return loads
        }

        override fun destroy() {}
    }

    /**
     * Rank and network go under ext.cloudx. creative_type is added only when one is given, so null
     * leaves the field out entirely, which is how the creative-less bid is built.
     */
    private fun bid(id: String, rank: Int, price: Double, network: String, creativeType: String? = null) =
        """{"id":"$id","adm":"<b>$id</b>","price":$price,"ext":{"cloudx":{"rank":$rank,"network":"$network"${
            creativeType?.let { ",\"creative_type\":\"$it\"" } ?: ""
        }}}}"""

    /**
     * Each test gets a fresh pipeline; the event, telemetry and win/loss stores keep their files
     * under filesDir/cx as "e", "t" and "w".
     */
    private fun load(response: String, loading: Set<String>): Pair<CXResult<FakeDelegate>, List<String>> = runBlocking {
        val dir = File(context.filesDir, "cx").apply { mkdirs() }
        val geo = GeoInfo(emptyMap(), emptyMap(), null)
        val privacy = PrivacyService(context, geo)
        val resolver = TrackingFieldResolver(emptyList())
        val sessions = SessionMetricsTracker()
        val payload = PayloadBuilder.create(context, "acc", "app", "key", "s", sessions, resolver, geo, privacy)
        val bulk = EventTrackerBulkApi(context, "http://localhost:1")
        val events = EventTracker(
            "acc", resolver, payload, EventTrackerApi(context, "http://localhost:1"), bulk,
            pendingEventStore = CXPendingEventStore(File(dir, "e"), { it.impression }, { null }),
        )
        val telemetry = EventTelemetryTracker(
            TelemetrySdkContext("p", "1", "1", "3.2.0", null, "Android", null, "d", "phone", "15", "", null, null, 1f, false, 35, null),
            "", EventTelemetryEndpoints(null, null, null, null, null, null, null, null),
            EventTelemetryApi(context, "key"), CXPendingEventStore(File(dir, "t"), { it.toJsonLine() }, { null }), TrustedClock(),
        )
        val metricsTelemetry = MetricsTelemetryTracker(
            TelemetrySdkContext("p", "1", "1", "3.2.0", null, "Android", null, "d", "phone", "15", "", null, null, 1f, false, 35, null),
            "", null, MetricsTelemetryApi(context, "key"), trustedClock = TrustedClock(),
        )
        val params = BidRequestProvider.Params("unit", AdType.Interstitial, "acc", "key", "app")
        val coordinator = AuctionCoordinator(
            BidRequestProvider(context, sessions, emptyMap(), geo, privacy, "s"),
            params,
            BidApi(context, "http://localhost:1", 1000, 0, resolver, events, telemetry, object : BidResponseOverrideLoader {
                // Hands the test's response to the bid API on every load, so the auction runs on
                // this JSON.
                override suspend fun loadBidResponseOverride() = CXResult.Success(response)
            }),
            events, telemetry, metricsTelemetry, resolver,
        ) { p: AdapterParams ->
            tried += p.bid.id
            // Builds the delegate from the bid the coordinator chose, with the revenue the
            // coordinator computed; it loads only if its id is in the test's set.
            FakeDelegate(p.bid.id, p.revenue, p.bid.id in loading)
        }
        val loader = AdLoader(
            "unit", null, coordinator, 1000,
            WinLossTracker.create(context, "key", "http://localhost:1", emptyMap(), resolver, CXPendingEventStore(File(dir, "w"), { it }, { it })),
            events, telemetry, MetricsTracker("acc", io.cloudx.sdk.internal.config.Config.MetricsConfig(), payload, bulk), metricsTelemetry, AdType.Interstitial,
        )
        loader.load() to tried.toList()
    }

    @Test
    fun firstBidInRankOrderThatLoadsWinsAndCreativeLessCloudXBidsAreSkipped() {
        // Bids are listed out of rank order. "unrenderable" has rank 1 and the top price, 9.0, but
        // network cloudx and no creative type.
        val response = """{"id":"auction","seatbid":[{"seat":"x","bid":[
            ${bid("third", 3, 1.0, "meta")},
            ${bid("unrenderable", 1, 9.0, "cloudx")},
            ${bid("second", 2, 4.0, "meta")},
            ${bid("first", 1, 5.0, "meta")}]}]}"""

        val (result, order) = load(response, loading = setOf("second", "third"))

        // "unrenderable" never reaches the factory and the order follows rank, not response order.
        // "first" (rank 1) fails and "second" (rank 2) loads, so "third" is never tried although
        // it would load.
        assertEquals(listOf("first", "second"), order)
        val winner = (result as CXResult.Success).value
        assertEquals("second", winner.networkName)
        // Revenue is the bid price divided by 1000: 4.0 / 1000 = 0.004.
        assertEquals(0.004, winner.revenue, 1e-9)
    }

    @Test
    fun roundWhereEveryCandidateFailsIsNoFill() {
        // Two bids with no seat field; the empty loading set makes both fail.
        val response = """{"id":"auction","seatbid":[{"bid":[${bid("a", 1, 2.0, "meta")},${bid("b", 2, 1.0, "meta")}]}]}"""

        val (result, order) = load(response, loading = emptySet())

        // Both are tried in rank order before the round ends as a failure carrying NO_FILL's code.
        assertEquals(listOf("a", "b"), order)
        assertTrue(result is CXResult.Failure)
        assertEquals(CloudXErrorCode.NO_FILL.code, (result as CXResult.Failure).error.code.code)
    }

    @Test
    fun gdprReportedByTheConsentToolHoldsWhenTheGeoLookupSaysOtherwise() = runBlocking {
        // The consent tool says GDPR applies and the user refused; the geo lookup found no region.
        context.getSharedPreferences(context.packageName + "_preferences", 0).edit().putInt("IABTCF_gdprApplies", 1).commit()
        // The manual consent flag is global; it is set to false here and reset to null in finally,
        // even if building the request throws.
        ManualPrivacyState.hasUserConsent = false
        val geo = GeoInfo(emptyMap(), emptyMap(), null)
        // A fresh reader: the shared one keeps the preferences of the first test's application.
        val privacy = PrivacyService(context, geo, TCFProviderImpl.create(context))
        val request = try {
            BidRequestProvider(context, SessionMetricsTracker(), emptyMap(), geo, privacy, "s")
                .createBidRequest(BidRequestProvider.Params("unit", AdType.Interstitial, "acc", "key", "app"), "a")
        } finally {
            ManualPrivacyState.hasUserConsent = null
        }
        // gdpr is 1 from the stored IABTCF_gdprApplies value even though the geo lookup has no
        // region, and with consent refused the device ifa is empty.
        assertEquals(1, request.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"))
        assertEquals("", request.getJSONObject("device").getString("ifa"))
    }
}

package io.cloudx.sdk.internal

import io.cloudx.sdk.internal.ads.banner.BannerManagerFactory
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialManagerFactory
import io.cloudx.sdk.internal.ads.fullscreen.rewarded.RewardedManagerFactory
import io.cloudx.sdk.internal.ads.nativead.NativeManagerFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.ilrd.IlrdTracker
import io.cloudx.sdk.internal.privacy.AdapterPrivacyForwarder
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker

/**
 * Holds the entire SDK wiring.
 */
internal data class CXSdkContext(
    val config: Config,
    val metricsTracker: MetricsTracker,
    val bannerManagerFactory: BannerManagerFactory,
    val interstitialManagerFactory: InterstitialManagerFactory,
    val rewardedManagerFactory: RewardedManagerFactory,
    val nativeManagerFactory: NativeManagerFactory,
    val eventTracker: EventTracker,
    val eventTelemetryTracker: EventTelemetryTracker,
    val metricsTelemetryTracker: MetricsTelemetryTracker,
    val adapterPrivacyForwarder: AdapterPrivacyForwarder,
    val ilrdTracker: IlrdTracker?,
)

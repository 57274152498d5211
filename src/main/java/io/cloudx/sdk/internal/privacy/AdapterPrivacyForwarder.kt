/*
 * Resolves consent and do-not-sell flags from the IAB providers, falls back to manual values, and
 * hands the result to each adapter's privacy handler. pushToAdapters builds one settings object
 * per call and sends it to every handler in turn. startListening wires preference changes and the
 * ManualPrivacyState callback to that push, and stopListening removes both. pushToAdapters can
 * also be called directly.
 */
package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.initialization.AdapterObjectLoader
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.toAdapterPackagePrefix
import io.cloudx.sdk.internal.util.createIabSharedPreferences

/**
 * Pushes resolved privacy / consent data to every detected adapter's
 * `PrivacyHandler` and re-pushes on changes in either IAB
 * `SharedPreferences` or [ManualPrivacyState].
 *
 * Adapter discovery:
 * `Class.forName("<adapter package prefix>PrivacyHandler").INSTANCE`.
 */
internal class AdapterPrivacyForwarder(
    private val context: Context,
    private val iabSharedPrefs: SharedPreferences = context.createIabSharedPreferences(),
    private val tcfProvider: TCFProvider = TCFProvider.instance(context),
    private val usPrivacyProvider: USPrivacyProvider = USPrivacyProvider.instance(context),
    private val gppProvider: GPPProvider = GPPProvider.instance(context),
    private val tracker: MetricsTelemetryTracker,
    overrideHandlers: Map<AdNetwork, CloudXAdapterPrivacyHandler>? = null,
) {
    private val logger = CXLogger.forComponent("AdapterPrivacyForwarder")

    /**
     * Lazy, so reflective discovery and its telemetry run on first access rather than at
     * construction; a non-null override map, even an empty one, replaces discovery entirely.
     */
    val handlers: Map<AdNetwork, CloudXAdapterPrivacyHandler> by lazy {
        overrideHandlers ?: discoverHandlers()
    }

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; changes to
     * keys outside consentKeys push nothing.
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key in consentKeys) {
            logger.d("IAB privacy key changed: $key — pushing to adapters")
            pushToAdapters()
        }
    }

    private fun onManualPrivacyChanged() = pushToAdapters()

    /**
     * Networks without a package prefix, without a loadable object, or whose object is not a
     * CloudXAdapterPrivacyHandler are left out of the map.
     */
    private fun discoverHandlers(): Map<AdNetwork, CloudXAdapterPrivacyHandler> =
        AdNetwork.entries.mapNotNull { ad ->
            val prefix = ad.toAdapterPackagePrefix() ?: return@mapNotNull null
            AdapterObjectLoader.load("${prefix}PrivacyHandler", logger, tracker)
                ?.let { it as? CloudXAdapterPrivacyHandler }
                ?.also { logger.d("Discovered privacy handler for ${ad.networkName}") }
                ?.let { ad to it }
        }.toMap()

    /**
     * Push current resolved privacy values to every adapter.
     */
    fun pushToAdapters() {
        // Resolved values, in which IAB data wins, travel next to the raw manual values in the
        // same settings object.
        val settings = CXAdapterPrivacySettings(
            hasUserConsent = resolveHasUserConsent(),
            isDoNotSell = resolveIsDoNotSell(),
            manualHasUserConsent = ManualPrivacyState.hasUserConsent,
            manualIsDoNotSell = ManualPrivacyState.isDoNotSell,
        )
        logger.d("Pushing privacy to ${handlers.size} adapters: $settings")

        // Each handler call is guarded on its own, so if one adapter throws, the error is logged
        // and the remaining adapters are still updated.
        handlers.forEach { (network, handler) ->
            try {
                handler.updatePrivacySettings(
                    AdapterParamsFactory.createPrivacyParams(
                        context = context,
                        settings = settings,
                        component = "${
                            network.toString()
                        }PrivacyHandler",
                    )
                )
            } catch (e: Exception) {
                logger.e("Failed to update privacy for $network", e)
            }
        }
    }

    /**
     * IAB/GDPR-resolved `hasUserConsent` value.
     * **Precedence: IAB > manual.** If IAB SharedPreferences hold a value,
     * that value is returned. Only falls back to [ManualPrivacyState] when
     * the IAB key returns null/absent.
     */
    @VisibleForTesting
    internal fun resolveHasUserConsent(): Boolean? {
        val gdprApplies = resolveIabGdprConsent(tcfProvider, gppProvider)
        return gdprApplies ?: ManualPrivacyState.hasUserConsent
    }

    /**
     * IAB/US-Privacy-resolved `isDoNotSell` value.
     * **Precedence: IAB > manual.** If IAB SharedPreferences hold a value,
     * that value is returned. Only falls back to [ManualPrivacyState] when
     * the IAB key returns null/absent.
     */
    @VisibleForTesting
    internal fun resolveIsDoNotSell(): Boolean? {
        // California GPP is tried before US national, and a decoded section decides alone: for
        // example, with a California section present and an IAB US Privacy string also stored,
        // only the section's requiresPiiRemoval result is returned.
        val consent = gppProvider.decodeGpp(target = GppTarget.US_CA)
            ?: gppProvider.decodeGpp(target = GppTarget.US_NATIONAL)
        if (consent != null) return consent.requiresPiiRemoval()

        // Without GPP data, the US Privacy string is checked, then the manual flag; null from all
        // three leaves the value unknown.
        return resolveIabUsPrivacyDoNotSell(usPrivacyProvider)
            ?: ManualPrivacyState.isDoNotSell
    }

    fun startListening() {
        iabSharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener)
        // This overwrites any callback set by another forwarder, and stopListening sets it to null
        // no matter who set it, so only one forwarder at a time hears manual changes.
        ManualPrivacyState.onChanged = ::onManualPrivacyChanged
        logger.d("Started listening for privacy changes")
    }

    fun stopListening() {
        iabSharedPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        ManualPrivacyState.onChanged = null
        logger.d("Stopped listening for privacy changes")
    }

    companion object {
        private val consentKeys = setOf(
            "IABTCF_TCString",
            "IABTCF_gdprApplies",
            "IABUSPrivacy_String",
            "IABGPP_HDR_GppString",
            "IABGPP_GppSID",
        )
    }
}

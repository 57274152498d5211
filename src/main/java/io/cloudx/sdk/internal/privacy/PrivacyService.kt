package io.cloudx.sdk.internal.privacy

import android.content.Context
import io.cloudx.sdk.internal.geo.GeoInfo

/**
 * Resolves privacy strings for outbound requests.
 *
 * Key rule:
 * - If IAB providers report values (TCF/USP/GPP), they are the source of truth.
 *   Missing values => field omitted ("Not Available").
 * - ManualPrivacyState is only consulted when the providers report nothing.
 *
 * USP:
 * - us_privacy emitted only when USP provider reports it.
 *
 * GPP:
 * - prefer native GPP (gppSid + gppString).
 * - fallback GPP is derived from TCF TCString only when native GPP is not available.
 */
internal class PrivacyService(
    context: Context,
    private val geoInfo: GeoInfo,
    private val tcfProvider: TCFProvider = TCFProvider.instance(context),
    private val usPrivacyProvider: USPrivacyProvider = USPrivacyProvider.instance(context),
    val gppProvider: GPPProvider = GPPProvider.instance(context),
) : TCFProvider by tcfProvider,
    USPrivacyProvider by usPrivacyProvider,
    GPPProvider by gppProvider {

    /**
     * Resolve gdpr_applies for request body.
     */
    fun resolveGdprApplies(): Boolean = gdprApplies() ?: geoInfo.isEUUser()

    /**
     * Resolve us_privacy string (nullable => omitted).
     */
    fun resolveUsPrivacyString(): String? = usPrivacyString()

    /**
     * Resolve GPP string (nullable => omitted).
     */
    fun resolveGppString(): String? = gppString()
        ?: tcString()?.takeIf { it.isNotBlank() }?.let { "DBABMA~$it" }

    /**
     * Resolve GPP SID list (nullable => omitted).
     */
    fun resolveGppSid(): List<Int>? = gppSid() ?: run {
        // Returning null here keeps the SID list omitted exactly when resolveGppString has no TC
        // string to build its fallback from, so the two fields stay paired.
        tcString()?.takeIf { it.isNotBlank() } ?: return null
        listOf(2)
    }

    /**
     * Preflight guard helper.
     * Returns true if we should avoid sending personal data based on current state.
     */
    fun shouldClearPersonalData(): Boolean {
        return when {
            // The GDPR check (provider value, else geo) runs first, so a user matching both
            // regions is judged only by GDPR consent.
            resolveGdprApplies() -> isGdprConsentDenied()
            geoInfo.isUSUser() -> isUsPiiRemovalRequired()
            else -> false
        }
    }

    /**
     * Returns true when GDPR consent is denied.
     */
    private fun isGdprConsentDenied(): Boolean {
        // Null from the providers means they reported nothing; only then is manual consent
        // consulted, and an unset manual value counts as not denied.
        val denied = resolveIabGdprConsent(this, gppProvider)?.let { !it }
        return denied
            ?: (ManualPrivacyState.hasUserConsent?.let { !it } == true)
    }

    /**
     * Returns true when US personal data must be removed.
     */
    private fun isUsPiiRemovalRequired(): Boolean {
        // California users try the US_CA section first, then US_NATIONAL; everyone else tries
        // US_NATIONAL only.
        val usga = decodeGpp(if (geoInfo.isCaliforniaUser()) GppTarget.US_CA else GppTarget.US_NATIONAL)
            ?: if (geoInfo.isCaliforniaUser()) decodeGpp(GppTarget.US_NATIONAL) else null

        // The GPP section decides first, then the USP string, and an unset manual flag means no
        // removal.
        return usga?.requiresPiiRemoval()
            ?: resolveIabUsPrivacyDoNotSell(this)
            ?: (ManualPrivacyState.isDoNotSell == true)
    }
}

package io.cloudx.sdk.internal.privacy

/**
 * Attempts to resolve an IAB-based (TCF/GPP) GDPR consent value.
 *
 * Return value contract:
 * - `true`:  valid IAB-based consent was present and allows processing
 * - `false`: valid IAB-based consent was present but disallows processing
 * - `null`:  IAB-based consent was not present/decodable
 */
internal fun resolveIabGdprConsent(
    tcfProvider: TCFProvider,
    gppProvider: GPPProvider
): Boolean? {
    // First, try GPP (covers TCF v2 EU section as well as other frameworks packaged in GPP).
    val sids = gppProvider.gppSid()
    // GPP takes priority when it carries section 2. If decoding that section gives null, the code
    // falls through to the plain TC string.
    if (sids != null && sids.contains(2)) { // GPP EU TCF section id
        gppProvider.decodeGpp(GppTarget.EU_TCF)?.let { gppConsent ->
            return !gppConsent.requiresPiiRemoval()
        }
    }

    // Fallback: if GDPR applies and a TC string exists, decode it directly.
    if (tcfProvider.gdprApplies() == true) {
        val tcString = tcfProvider.tcString()
        if (!tcString.isNullOrBlank()) {
            // Consent counts as allowed only when requiresPiiRemoval is false, so a missing vendor
            // bit returns false here, not null.
            gppProvider.decodeTcString(tcString)?.let { tcConsent ->
                return !tcConsent.requiresPiiRemoval()
            }
        }
    }

    return null
}

/**
 * Resolves CCPA "Do Not Sell" state from the US Privacy string.
 *
 * Return value contract:
 * - `true`:  Do Not Sell = true (user opted out of sale)
 * - `false`: Do Not Sell = false (user has NOT opted out of sale)
 * - `null`:  us_privacy string not present or not recognized
 */
internal fun resolveIabUsPrivacyDoNotSell(
    usPrivacyProvider: USPrivacyProvider
): Boolean? {
    val usPrivacy = usPrivacyProvider.usPrivacyString()
    // Character index 2 is the opt-out-of-sale flag, so "1YYN" gives true. A string shorter than
    // 3, or any other character there such as '-', gives null.
    if (usPrivacy.isNullOrBlank() || usPrivacy.length < 3) return null
    return when (usPrivacy[2]) {
        'Y', 'y' -> true
        'N', 'n' -> false
        else -> null
    }
}

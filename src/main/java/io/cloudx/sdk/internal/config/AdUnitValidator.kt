/*
 * Looks up an ad unit id in the configuration's adUnits map and turns the lookup into a typed
 * CXResult. Each public validator fetches the unit, asks findAdUnitError for a CloudXError, and
 * returns a Failure when one comes back; otherwise it casts the unit to the subtype it promises.
 * findAdUnitError reports either a missing id, together with the ids that do have the expected
 * type, or a type mismatch detected through toAdType.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.toCloudXError

// Checks that a requested ad unit exists in the SDK configuration and has the expected ad type.

/** Validates a banner or MREC ad unit exists with [expectedAdType]. */
internal fun Config.validateBannerAdUnit(
    adUnitId: String,
    expectedAdType: AdType,
): CXResult<Config.AdUnit.Banner> {
    val adUnit = adUnits[adUnitId]
    // A null from findAdUnitError means the unit was found and its toAdType equals expectedAdType,
    // so the cast is only reached after that check.
    return findAdUnitError(adUnitId = adUnitId, foundAdUnit = adUnit, expectedAdType = expectedAdType)?.let { CXResult.Failure(it) }
        ?: CXResult.Success(adUnit as Config.AdUnit.Banner)
}

/** Validates an interstitial ad unit exists. */
internal fun Config.validateInterstitialAdUnit(
    adUnitId: String,
): CXResult<Config.AdUnit.Interstitial> {
    val adUnit = adUnits[adUnitId]
    return findAdUnitError(adUnitId = adUnitId, foundAdUnit = adUnit, expectedAdType = AdType.Interstitial)?.let { CXResult.Failure(it) }
        ?: CXResult.Success(adUnit as Config.AdUnit.Interstitial)
}

/** Validates a native ad unit exists. */
internal fun Config.validateNativeAdUnit(
    adUnitId: String,
): CXResult<Config.AdUnit.Native> {
    val adUnit = adUnits[adUnitId]
    return findAdUnitError(adUnitId, adUnit, AdType.Native)?.let { CXResult.Failure(it) }
        ?: CXResult.Success(adUnit as Config.AdUnit.Native)
}

/** Validates a rewarded ad unit exists. */
internal fun Config.validateRewardedAdUnit(
    adUnitId: String,
): CXResult<Config.AdUnit.Rewarded> {
    val adUnit = adUnits[adUnitId]
    return findAdUnitError(adUnitId = adUnitId, foundAdUnit = adUnit, expectedAdType = AdType.Rewarded)?.let { CXResult.Failure(it) }
        ?: CXResult.Success(adUnit as Config.AdUnit.Rewarded)
}

/**
 * Returns null when the unit exists with the expected type, otherwise an INVALID_AD_UNIT error
 * describing the problem.
 */
private fun Config.findAdUnitError(
    adUnitId: String,
    foundAdUnit: Config.AdUnit?,
    expectedAdType: AdType,
): CloudXError? {
    if (foundAdUnit == null) {
        // Lists the ids whose unit maps to the expected type, joined with ", ". With two such
        // units x and y the message shows [x, y]; with none it shows [].
        val absAvailableBannerAdUnits = adUnits.filter {
            it.value.toAdType() == expectedAdType
        }.keys.joinToString(separator = ", ")
        return CloudXErrorCode.INVALID_AD_UNIT.toCloudXError(
            "Ad unit '$adUnitId' not found in SDK configuration. Available ${expectedAdType.name} ad units: [$absAvailableBannerAdUnits].",
        )
    }
    val actualAdType = foundAdUnit.toAdType()
    if (actualAdType != expectedAdType) {
        return CloudXErrorCode.INVALID_AD_UNIT.toCloudXError(
            "Ad unit '$adUnitId' exists but has wrong ad type. Requested: ${expectedAdType::class.java.simpleName}, Actual: ${actualAdType?.let { it::class.java.simpleName } ?: "Unknown"}.",
        )
    }
    return null
}

/**
 * Banner units map to Standard or MREC separately, so a banner request can be checked against the
 * exact variant.
 */
internal fun Config.AdUnit.toAdType(): AdType? =
    when (this) {
        is Config.AdUnit.Banner.Standard -> AdType.Banner.Standard
        is Config.AdUnit.Banner.MREC -> AdType.Banner.MREC
        is Config.AdUnit.Interstitial -> AdType.Interstitial
        is Config.AdUnit.Rewarded -> AdType.Rewarded
        is Config.AdUnit.Native -> AdType.Native
    }

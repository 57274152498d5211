/*
 * Holds one provider-reported event. Only timestamp and platform are non-null; revenue, precision,
 * placement and creative details and the rest may be null. The typed adFormat is kept beside its
 * rawAdFormat string.
 */
package io.cloudx.sdk.internal.ilrd.model

import io.cloudx.sdk.internal.AdType

internal data class IlrdProviderEvent(
    // Required
    val timestamp: Long,
    val platform: String,

    // Optional
    val revenue: Double?,
    val precision: String?,
    val countryCode: String?,
    val networkName: String?,
    val adUnitId: String?,
    val thirdPartyAdPlacementId: String?,
    val rawAdFormat: String?,
    val adFormat: AdType?,
    val creativeId: String?,
    val networkPlacement: String?,
    val userSegment: String?,
    val id: String?,
)

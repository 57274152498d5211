package io.cloudx.sdk.internal.geo

/**
 * Mapped geo info from the geo API for processing and configuration.
 *
 * @property processedGeoInfo Mapped result, human-readable geo info for internal use
 * @property rawGeoInfo Raw geo info as received from API, used for direct access
 * @property hashedGeoIp Hashed geo ip, or null if absent
 */
internal data class GeoInfo(
    val processedGeoInfo: Map<String, String>,
    val rawGeoInfo: Map<String, String>,
    val hashedGeoIp: String?,
) {
    val country get() = rawGeoInfo["cloudfront-viewer-country-iso3"]
    /**
     * lat and lon are null when the header is missing or not a number.
     */
    val lat get() = rawGeoInfo["cloudfront-viewer-latitude"]?.toFloatOrNull()
    val lon get() = rawGeoInfo["cloudfront-viewer-longitude"]?.toFloatOrNull()

    /**
     * equals with ignoreCase returns false on a null receiver, so a missing header never matches.
     * Region CA counts only for a USA country.
     */
    fun isCaliforniaUser(): Boolean =
        isUSUser() && rawGeoInfo["cloudfront-viewer-country-region"].equals("CA", true)

    fun isEUUser(): Boolean =
        rawGeoInfo["gdpr-applies"].equals("true", true)

    fun isUSUser(): Boolean =
        rawGeoInfo["cloudfront-viewer-country-iso3"].equals("USA", true)

    companion object {

        // Here country, lat and lon are null and every user check returns false.
        val EMPTY = GeoInfo(
            processedGeoInfo = emptyMap(),
            rawGeoInfo = emptyMap(),
            hashedGeoIp = null,
        )
    }
}

package io.cloudx.sdk.internal.geo

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.normalizeAndHash

/**
 * GeoService fetches and processes geographical headers from a HEAD request,
 * maps them into a usable [GeoInfo] object based on a predefined header mapping.
 *
 * @property headerMapping Maps raw response header keys to semantic keys
 * @property geoApi API client for executing the HEAD request
 */
internal class GeoService(
    private val headerMapping: Map<String, String>,
    private val geoApi: GeoApi,
) {

    private val logger: CloudXLogger = CXLogger.forComponent("GeoService")

    /**
     * Extracts and normalizes the forwarded x-forwarded-for IP address.
     *
     * @param rawHeaders The full set of response headers
     * @return A normalized and hashed IP address, or null if absent
     */
    private fun hashForwardedIp(rawHeaders: Map<String, String>): String? =
        rawHeaders["x-amzn-remapped-x-forwarded-for"]?.normalizeAndHash()

    /**
     * Maps raw headers into a semantic key-value map based on the predefined mapping.
     *
     * @param rawHeaders The original header map
     * @return A map with semantic keys and corresponding values
     */
    private fun mapHeaders(rawHeaders: Map<String, String>): Map<String, String> {
        // Only mapped keys present in the response are kept, looked up by exact name. For example,
        // mapping {a→country} with headers {a=USA, b=x} gives {country=USA}.
        return headerMapping.mapNotNull { (key, readableKey) ->
            rawHeaders[key]?.let { value -> readableKey to value }
        }.toMap()
    }

    /**
     * Builds a [GeoInfo] object from the raw header map.
     *
     * @param rawHeaders The raw headers received from the HEAD request
     * @return A processed [GeoInfo] instance
     */
    private fun buildGeoInfo(rawHeaders: Map<String, String>): GeoInfo {
        val mappedHeaders = mapHeaders(rawHeaders)
        // Hashed from the raw headers, so headerMapping does not affect it. It is null when the
        // header is absent.
        val hashedIp = hashForwardedIp(rawHeaders)

        logger.i("Mapped ${mappedHeaders.count()} geo headers: $mappedHeaders")
        logger.i("Geo IP hash: ${hashedIp ?: "(none)"}")

        // rawGeoInfo keeps every header because GeoInfo's country, region and GDPR checks read raw
        // names.
        return GeoInfo(
            processedGeoInfo = mappedHeaders,
            rawGeoInfo = rawHeaders,
            hashedGeoIp = hashedIp,
        )
    }

    suspend fun fetchAndProcessGeo(): GeoInfo {
        val result = geoApi.fetchGeoHeaders()

        // Any failure from fetchGeoHeaders yields GeoInfo.EMPTY and the error code is dropped.
        // Cancellation still propagates.
        return result.successOrNull()?.let { buildGeoInfo(it) } ?: GeoInfo.EMPTY
    }
}

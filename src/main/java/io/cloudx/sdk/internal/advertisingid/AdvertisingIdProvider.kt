package io.cloudx.sdk.internal.advertisingid

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.withIOContext
import java.util.concurrent.CancellationException

/**
 * Provides Google Advertising ID for test whitelisting.
 * Retrieves and caches the advertising ID and limit ad tracking status.
 * @param context The application context.
 */
internal class AdvertisingIdProvider(private val context: Context) {

    private val logger = CXLogger.forComponent("AdvertisingIdProvider")

    @Volatile
    private var cachedAdvertisingId: AdvertisingIdData? = null

    /**
     * Retrieves the Google Advertising ID and limit ad tracking status.
     * The data is cached after first retrieval.
     * Can be used to register test devices in test campaigns.
     *
     * @return An instance of [AdvertisingIdData] containing the ID and LAT status.
     */
    suspend fun getAdvertisingId(): AdvertisingIdData {
        // Return cached value if available
        cachedAdvertisingId?.let { return it }

        val adPackage = withIOContext {
            val (advertisingId, isLimitAdTrackingEnabled) = try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val lat = adInfo.isLimitAdTrackingEnabled
                val fallback = AdvertisingIdProvider.ANONYMOUS_ADVERTISING_ID
                // With limit ad tracking on, the returned ID is never used; a null ID also falls
                // back.
                val idOrFallback = if (lat) fallback else (adInfo.id ?: fallback)
                idOrFallback to lat
            } catch (coroutineException: CancellationException) {
                throw coroutineException
            } catch (ex: Exception) {
                logger.w("Failed to get advertising ID", ex)
                // Any failure is reported as limited tracking with the fallback ID. This result is
                // cached like a real one, so this instance does not retry.
                AdvertisingIdProvider.ANONYMOUS_ADVERTISING_ID to true
            }

            AdvertisingIdData(advertisingId, isLimitAdTrackingEnabled)
        }
        cachedAdvertisingId = adPackage

        // Log the IFA so the device can be whitelisted for test ads
        logger.i(
            "Device IFA for test whitelisting: ${adPackage.advertisingId} (LAT: ${adPackage.isLimitAdTrackingEnabled})"
        )

        return adPackage
    }

    /**
     * Companion object for singleton instance management.
     */
    companion object {
        /**
         * Returned instead of a real ID when limit ad tracking is on or the lookup fails.
         */
        const val ANONYMOUS_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"

        private val singleton = ContextSingleton<AdvertisingIdProvider> { context ->
            AdvertisingIdProvider(context)
        }

        fun instance(context: Context): AdvertisingIdProvider = singleton.get(context)
    }

}

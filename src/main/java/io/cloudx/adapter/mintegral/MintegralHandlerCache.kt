package io.cloudx.adapter.mintegral

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import java.util.concurrent.ConcurrentHashMap

/**
 * Cache for Mintegral ad handlers to ensure singleton instances per unitId.
 */
internal object MintegralHandlerCache {

    /**
     * Keyed by unitId alone, so a later call with the same unitId but another placementId gets the
     * handler built with the first placementId. Nothing in this object removes entries.
     */
    private val interstitialHandlers = ConcurrentHashMap<String, MBBidNewInterstitialHandler>()
    private val rewardedHandlers = ConcurrentHashMap<String, MBBidRewardVideoHandler>()

    /**
     * Separate locks keep interstitial and rewarded creation from blocking each other.
     */
    private val interstitialLock = Any()
    private val rewardedLock = Any()

    /**
     * Gets or creates a singleton interstitial handler for the given ad unit ID.
     * Thread-safe: multiple threads calling this with the same unitId will get the same handler.
     *
     * @param context Context whose application context is used for handler creation
     * @param placementId Mintegral placement ID (used for handler creation)
     * @param unitId Mintegral ad unit ID (cache key)
     * @return Cached or newly created interstitial handler
     */
    fun getOrCreateInterstitialHandler(
        context: Context,
        placementId: String,
        unitId: String
    ): MBBidNewInterstitialHandler {
        // getOrPut on a ConcurrentMap may run its factory more than once under a race; the lock
        // makes sure only one handler is ever built per unitId.
        return synchronized(interstitialLock) {
            interstitialHandlers.getOrPut(unitId) {
                // The application context keeps this process-wide cache from holding an Activity.
                MBBidNewInterstitialHandler(
                    context.applicationContext,
                    placementId,
                    unitId
                )
            }
        }
    }

    /**
     * Gets or creates a singleton rewarded video handler for the given ad unit ID.
     * Thread-safe: multiple threads calling this with the same unitId will get the same handler.
     *
     * @param context Context whose application context is used for handler creation
     * @param placementId Mintegral placement ID (used for handler creation)
     * @param unitId Mintegral ad unit ID (cache key)
     * @return Cached or newly created rewarded video handler
     */
    fun getOrCreateRewardedHandler(
        context: Context,
        placementId: String,
        unitId: String
    ): MBBidRewardVideoHandler {
        return synchronized(rewardedLock) {
            rewardedHandlers.getOrPut(unitId) {
                MBBidRewardVideoHandler(
                    context.applicationContext,
                    placementId,
                    unitId
                )
            }
        }
    }
}

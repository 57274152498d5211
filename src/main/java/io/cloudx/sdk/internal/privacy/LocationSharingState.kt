package io.cloudx.sdk.internal.privacy

import androidx.annotation.VisibleForTesting

/**
 * App-level toggle for including location in the bid request.
 *
 * Default is enabled.
 */
object LocationSharingState {
    @VisibleForTesting
    const val DEFAULT_LOCATION_SHARING_STATE = true
    /**
     * Volatile so a change made on one thread is seen by readers on other threads.
     */
    @Volatile
    var isEnabled: Boolean = DEFAULT_LOCATION_SHARING_STATE
}

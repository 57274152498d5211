/*
 * Forwards CloudX privacy flags to the Unity Ads SDK: consent goes to setUserConsent and
 * do-not-sell goes to setUserOptOut.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep

import com.unity3d.ads.UnityAds

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler {

    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val settings = params.settings

        logger.d("updatePrivacySettings(hasUserConsent=${settings.hasUserConsent}, isDoNotSell=${settings.isDoNotSell})")
        try {
            // A null flag means no call is made for it; an exception from either setter is logged
            // and not rethrown, so the caller never sees it.
            settings.hasUserConsent?.let { consent ->
                UnityAds.setUserConsent(consent)
            }

            settings.isDoNotSell?.let { doNotSell ->
                UnityAds.setUserOptOut(doNotSell)
            }
        } catch (e: Exception) {
            logger.e("Failed to update Unity Ads privacy settings", e)
        }
    }
}

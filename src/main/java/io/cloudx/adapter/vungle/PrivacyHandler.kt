/*
 * Copies the CloudX manual privacy flags into the Vungle SDK's global privacy settings. Each flag
 * is applied only when it is set; a null value leaves the SDK's current setting as it is.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import com.vungle.ads.VunglePrivacySettings
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val logger = params.logger
        val privacy = params.settings

        logger.d(
            "updatePrivacySettings(manualHasUserConsent=${privacy.manualHasUserConsent}, " +
                    "manualIsDoNotSell=${privacy.manualIsDoNotSell})"
        )

        privacy.manualHasUserConsent?.let { hasUserConsent ->
            VunglePrivacySettings.setGDPRStatus(hasUserConsent, "")
        }

        // The CCPA call takes the opposite sense, so isDoNotSell = true sends false, and false
        // sends true.
        privacy.manualIsDoNotSell?.let { isDoNotSell ->
            VunglePrivacySettings.setCCPAStatus(!isDoNotSell)
        }
    }
}

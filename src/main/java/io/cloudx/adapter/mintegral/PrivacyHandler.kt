/*
 * Copies the CloudX manual consent and do-not-sell settings into the Mintegral SDK object. Any
 * exception is logged and swallowed, so a privacy update never throws to the caller.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.out.MBridgeSDKFactory
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val log = params.logger
        val context = params.context
        val settings = params.settings

        log.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")

        try {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()

            val consent = settings.manualHasUserConsent
            if (consent != null) {
                // Consent is passed as an int: true becomes 1 and false becomes 0.
                val consentStatus = if (consent) 1 else 0
                sdk.setConsentStatus(context, consentStatus)
            } else {
                // With no manual consent set, the context-only overload is called instead of
                // passing a status.
                sdk.setConsentStatus(context)
            }

            val doNotTrack = settings.manualIsDoNotSell
            // Do-not-sell is forwarded as do-not-track only when set, so a null leaves this call
            // without any do-not-track update.
            if (doNotTrack != null) {
                sdk.setDoNotTrackStatus(context, doNotTrack)
            }
        } catch (e: Exception) {
            log.e("Failed to update Mintegral privacy settings", e)
        }
    }
}

/*
 * Forwards the publisher's explicit privacy choices from CloudX settings to the InMobi SDK: the
 * consent flag goes in as a partner GDPR consent JSON object, and the do-not-sell flag goes to
 * InMobi's compliance API.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import org.json.JSONObject

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        params.logger.d("updatePrivacySettings(manualHasUserConsent=${params.settings.manualHasUserConsent}, manualIsDoNotSell=${params.settings.manualIsDoNotSell})")

        // Only signals that were set explicitly are forwarded to the InMobi SDK.
        params.settings.manualHasUserConsent?.let {
            // A false consent flag is still sent, so InMobi receives an explicit refusal rather
            // than nothing.
            InMobiSdk.setPartnerGDPRConsent(
                JSONObject().put("gdpr_consent_available", it)
            )
        }
        params.settings.manualIsDoNotSell?.let { InMobiPrivacyCompliance.setDoNotSell(it) }
    }
}

/*
 * Carries resolved and manual consent and do-not-sell flags, each possibly null, for adapter
 * privacy handlers.
 */
package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings

internal data class CXAdapterPrivacySettings(
    override val hasUserConsent: Boolean?,
    override val isDoNotSell: Boolean?,
    override val manualHasUserConsent: Boolean?,
    override val manualIsDoNotSell: Boolean?,
) : CloudXAdapterPrivacySettings

package io.cloudx.sdk.internal.privacy

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton

/**
 * instance returns the GPPProviderImpl that createProvider builds, typed as this interface.
 */
internal interface GPPProvider {

    /**
     * Returns the IAB framework section IDs included in the GPP string, or null if none available.
     */
    fun gppSid(): List<Int>?

    /**
     * Returns the raw GPP String, or null if not available in storage.
     */
    fun gppString(): String?

    /**
     * Extracts an EU TC String from the GPP String.
     * Returns the TC String or null if not present.
     */
    fun extractTcStringFromGpp(): String?

    /**
     * Attempts to decode GPP/TCF data if consent data is available, returning a GppConsent object.
     * Returns null if required data/section is missing.
     */
    fun decodeGpp(target: GppTarget? = null): GppConsent?

    /**
     * Public API for decoding a raw IAB TC String.
     */
    fun decodeTcString(tcString: String): GppConsent?

    companion object {
        // Every instance call goes through this one holder, so callers share whatever provider it
        // keeps.
        private val providerSingleton = ContextSingleton { context ->
            createProvider(context)
        }

        private fun createProvider(context: Context): GPPProviderImpl {
            return GPPProviderImpl.create(context)
        }

        fun instance(context: Context): GPPProvider {
            return providerSingleton.get(context)
        }
    }
}

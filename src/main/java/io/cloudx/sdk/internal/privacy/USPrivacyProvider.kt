/*
 * Exposes the us_privacy string, with the implementation built through a ContextSingleton from
 * USPrivacyProviderImpl.
 */
package io.cloudx.sdk.internal.privacy

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton

interface USPrivacyProvider {

    /**
     * A null result leaves us_privacy out of requests.
     */
    fun usPrivacyString(): String?

    companion object {
        private val providerSingleton = ContextSingleton { USPrivacyProviderImpl.create(it) }
        fun instance(context: Context): USPrivacyProvider = providerSingleton.get(context)
    }
}

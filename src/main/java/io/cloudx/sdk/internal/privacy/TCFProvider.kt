/*
 * Exposes TCF consent values as nullables, with the implementation built through a
 * ContextSingleton from TCFProviderImpl.
 */
package io.cloudx.sdk.internal.privacy

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton

interface TCFProvider {
    /**
     * Null means not reported; PrivacyService then uses the geo EU check instead.
     */
    fun gdprApplies(): Boolean?

    fun tcString(): String?

    companion object {
        private val providerSingleton = ContextSingleton { TCFProviderImpl.create(it) }
        fun instance(context: Context): TCFProvider = providerSingleton.get(context)
    }
}

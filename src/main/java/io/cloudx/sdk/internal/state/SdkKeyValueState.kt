package io.cloudx.sdk.internal.state

import java.util.concurrent.ConcurrentHashMap

/** Publisher key-values and hashed user id attached to bid requests (none are set in this app). */
internal object SdkKeyValueState {
    private val userKeyValues = ConcurrentHashMap<String, String>()
    private val appKeyValues = ConcurrentHashMap<String, String>()

    @Volatile
    private var hashedUserId: String? = null

    fun getUserKeyValues(): Map<String, String> = userKeyValues

    fun getAppKeyValues(): Map<String, String> = appKeyValues

    fun getHashedUserId(): String? = hashedUserId
}

package io.cloudx.sdk.internal.ilrd.provider

import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CXResult
import kotlinx.coroutines.flow.SharedFlow

/** A mediation platform whose impression-level revenue events are forwarded. */
internal interface IlrdProvider {
    enum class Platform { AppLovin }

    val platform: Platform
    val events: SharedFlow<IlrdProviderEvent>
    fun subscribe(): CXResult<Unit>
    fun unsubscribe(): CXResult<Unit>
}

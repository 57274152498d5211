/*
 * Merges the event flows of several ILRD providers into one shared flow. subscribe starts a
 * forwarding collector in scope for each provider that subscribes successfully, and that collector
 * re-emits the provider's events into mutableEvents, which callers read as events. unsubscribe
 * cancels those collectors, then unsubscribes every provider. The shared flow keeps no replay or
 * buffer, so events emitted while nothing collects are dropped, and otherwise each emit waits for
 * all collectors.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.ilrd.provider.IlrdProvider
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Manage all ILRD providers and emit [IlrdProviderEvent]s
 */
internal class IlrdService(
    private val providers: Map<IlrdProvider.Platform, IlrdProvider>,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("IlrdService")
) {

    private val logger = CXLogger.forComponent("IlrdService")

    /**
     * Holds one job per provider that subscribed; unsubscribe cancels and empties it.
     */
    private val forwardingJobs = mutableListOf<Job>()

    private val mutableEvents = MutableSharedFlow<IlrdProviderEvent>()

    /**
     * A combined flow of events emitted from all providers
     */
    val events: SharedFlow<IlrdProviderEvent> = mutableEvents.asSharedFlow()

    /**
     * Succeeds if any provider subscribes: with three providers and one success the result is
     * success, while an empty map leaves successCount at 0 and gives INTERNAL_ERROR.
     */
    fun subscribe(): CXResult<Unit> {
        var successCount = 0
        providers.forEach { (platform, provider) ->
            provider.subscribe()
                .onSuccess {
                    // Only providers that subscribed get a forwarding collector. It runs in
                    // [scope] and is cancelled by [unsubscribe].
                    forwardingJobs += provider.events.onEach { event ->
                        mutableEvents.emit(event)
                    }.launchIn(scope)
                    successCount++
                }
                .onFailure {
                    logger.w("ILRD provider ${provider.platform} failed to subscribe: ${it.formattedMessage}")
                }
        }
        return if (successCount > 0) {
            // if at least one provider subscribed successfully, then service is successful
            Unit.toSuccess()
        } else {
            CloudXErrorCode.INTERNAL_ERROR.toFailure("All ILRD providers failed to subscribe")
        }
    }

    fun unsubscribe() {
        // Collectors are cancelled before providers unsubscribe, so nothing more is forwarded.
        // Every provider is then unsubscribed, even one whose subscribe failed, and failures are
        // only logged.
        forwardingJobs.forEach { it.cancel() }
        forwardingJobs.clear()
        providers.forEach { (_, provider) ->
            provider.unsubscribe()
                .onFailure {
                    logger.w("ILRD provider ${provider.platform} failed to unsubscribe: ${it.formattedMessage}")
                }
        }
    }

    companion object
}

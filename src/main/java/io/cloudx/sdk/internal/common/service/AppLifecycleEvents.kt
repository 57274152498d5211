package io.cloudx.sdk.internal.common.service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Stream of [Lifecycle.Event]s delivered for the application process.
 *
 * Events are dispatched via [ProcessLifecycleOwner]. The observer is registered when collection
 * starts and removed when the collector cancels.
 */
internal fun processLifecycleEvents(): Flow<Lifecycle.Event> = callbackFlow {
    // Runs on Dispatchers.Main.immediate through flowOn, since Lifecycle observers must be added
    // and removed on the main thread.
    val lifecycle = ProcessLifecycleOwner.get().lifecycle
    // trySend never suspends, so an event is dropped, not waited on, when the buffer is full.
    val observer = LifecycleEventObserver { _, event -> trySend(event) }
    lifecycle.addObserver(observer)

    awaitClose {
        lifecycle.removeObserver(observer)
    }
}
    .buffer(capacity = Channel.BUFFERED)
    .flowOn(Dispatchers.Main.immediate)

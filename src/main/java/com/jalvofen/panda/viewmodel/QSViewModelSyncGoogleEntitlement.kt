/*
 * Turns fetchQonversionId into a suspend call by awaiting the deferred it completes.
 */
package com.jalvofen.panda.viewmodel

import kotlinx.coroutines.CompletableDeferred

internal suspend fun QSViewModel.awaitQonversionId(): String {
    val deferred = CompletableDeferred<String>()
    fetchQonversionId(deferred)
    return deferred.await()
}

/*
 * Sends one serialized ILRD event and reports success or failure.
 */
package io.cloudx.sdk.internal.ilrd

import io.cloudx.sdk.internal.util.CXResult

interface IlrdTrackerApi {
    suspend fun send(payloadJson: String): CXResult<Unit>
}

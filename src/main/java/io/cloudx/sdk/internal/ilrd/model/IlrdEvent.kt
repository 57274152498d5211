/*
 * Pairs account, session, OS and SDK context with nullable auction and ad unit IDs and one
 * provider event.
 */
package io.cloudx.sdk.internal.ilrd.model

internal data class IlrdEvent(
    val accountId: String,
    val sessionId: String,
    val os: String,
    val sdkVersion: String,
    val cxAuctionId: String?,
    val cxAdUnitId: String?,
    val providerEvent: IlrdProviderEvent,
)

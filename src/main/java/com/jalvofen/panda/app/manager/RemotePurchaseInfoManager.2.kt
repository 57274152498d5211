package com.jalvofen.panda.app.manager

import java.io.IOException
import kotlinx.coroutines.withTimeoutOrNull

internal fun confirmedMembershipAccess(
    result: PurchaseInfoRefreshResult,
    uid: String,
    sdkMember: Boolean,
    includeExam: Boolean,
    backendOnly: Boolean = false
): Boolean {
    val membership = result as? PurchaseInfoRefreshResult.Success
    // A failed query or a result for another uid throws instead of returning false, so it is never
    // read as "not a member".
    if (membership == null || membership.uid != uid) throw IOException("membership_query_unavailable")
    return membership.hasActiveEntitlement()
        || (!backendOnly && (sdkMember || (includeExam && membership.hasExamAccess)))
}

/**
 * The query gets 10 seconds. Only a timeout yields null here, and it becomes an IOException. A
 * false result passes through.
 */
internal suspend fun queryConfirmedMembership(query: suspend () -> Boolean): Boolean =
    withTimeoutOrNull(10_000L) { query() }
        ?: throw IOException("membership_query_timeout")

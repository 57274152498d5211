/*
 * Wraps a FreeSolveQuotaManager as a function value, so passing this object where a ticket
 * callback is expected releases the given ticket on that manager.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.app.util.quota.FreeSolveQuota
import com.jalvofen.panda.app.util.quota.FreeSolveQuotaManager

internal class NewStreamCallback(
    private val receiver: FreeSolveQuotaManager
) : (FreeSolveQuota.Ticket) -> Unit {

    fun releaseTicket(ticket: FreeSolveQuota.Ticket) {
        receiver.release(ticket)
    }

    override fun invoke(ticket: FreeSolveQuota.Ticket) {
        releaseTicket(ticket)
    }
}

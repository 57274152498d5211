/*
 * Tracks a small daily allowance of free question solves for users in an experiment who are not
 * members, and persists it as one delimited string through a pluggable Store. Every public method
 * takes the lock, reloads the full state, rebuilds it as a copy and writes it back, so no state is
 * cached between calls. An in-memory Ticket per question marks a request in flight. The usual
 * sequence is reserve, then either a server result, confirm, serverFailed or release. A success
 * marks the request succeeded, and a qualifying failure gives the solve back to the day's
 * allowance.
 */
package com.jalvofen.panda.app.util.quota

class FreeSolveQuota(
    private val store: Store,
    private val today: () -> String,
    private val isExperiment: () -> Boolean,
    private val isMember: () -> Boolean,
    private val log: (String) -> Unit = {}
) {
    // Holds the whole encoded state as a single string. An empty or unrelated value loads as an
    // empty state.
    interface Store {
        fun read(): String
        fun write(value: String)
    }

    // Per-question request record. generationCount stays within 0..4, because reserve caps it and
    // parseRequests rejects anything outside that range.
    data class RequestState(
        val generationCount: Int = 0,
        val requestId: String = "",
        val isGeneration: Boolean = true,
        val refunded: Boolean = false,
        val succeeded: Boolean = false
    )

    // used is reset when the day changes, but charged is not. A question charged on an earlier day
    // therefore never draws on a later day's allowance.
    data class State(
        val day: String,
        val used: Set<String>,
        val pending: Set<String>,
        val denied: Set<String>,
        val charged: Set<String>,
        val requests: Map<String, RequestState>
    )

    // Identity matters: callers holding an older ticket for the same question are ignored once
    // reserve has issued a newer one.
    class Ticket internal constructor(val questionId: String)

    // Guards both the tickets map and every load-modify-save sequence, so concurrent calls cannot
    // lose each other's writes.
    private val lock = Any()
    private val tickets = mutableMapOf<String, Ticket>()

    val isEligible: Boolean get() = isExperiment() && !isMember()

    // Returns false while a request is in flight, even if the question is denied. Otherwise it
    // locks denied questions, and pending ones only once the allowance is gone.
    fun shouldLock(questionId: String?): Boolean {
        if (questionId.isNullOrEmpty() || !isEligible) return false
        synchronized(lock) {
            if (tickets.containsKey(questionId)) return false
            val state = loadState()
            return questionId in state.denied || (questionId in state.pending && !hasFreeQuota(state))
        }
    }

    // Returns null when no request should be sent. On success it charges the question (at most
    // once) and records the request so later server results can be matched against requestId.
    fun reserve(
        questionId: String?,
        isNewQuestion: Boolean,
        isGeneration: Boolean = true,
        requestId: String = ""
    ): Ticket? {
        if (questionId.isNullOrEmpty() || !isEligible) return null
        synchronized(lock) {
            val state = loadState()
            val alreadyCharged = questionId in state.charged
            if (!alreadyCharged) {
                // A question that is not new may only be charged if an earlier attempt left it
                // pending.
                if (!isNewQuestion && questionId !in state.pending) return null
                // Running out records the question as both pending and denied, which is exactly
                // what shouldLock looks for.
                if (!hasFreeQuota(state)) {
                    saveState(state.copy(
                        pending = state.pending + questionId,
                        denied = state.denied + questionId
                    ))
                    log("额度已用尽，锁定: $questionId")
                    return null
                }
            }
            // A question charged before any request was recorded starts at 1, so its first
            // generation here counts 2.
            val req = state.requests[questionId] ?: RequestState(
                generationCount = if (alreadyCharged) 1 else 0
            )
            // For example, a fourth generation on the same question makes the count 4, which
            // allows refundIfEligible to refund it.
            val updated = req.copy(
                generationCount = if (isGeneration) (req.generationCount + 1).coerceAtMost(4) else req.generationCount,
                requestId = requestId,
                isGeneration = isGeneration
            )
            saveState(state.copy(
                used = if (alreadyCharged) state.used else state.used + questionId,
                pending = state.pending - questionId,
                denied = state.denied - questionId,
                charged = state.charged + questionId,
                requests = state.requests + (questionId to updated)
            ))
            return Ticket(questionId).also {
                tickets[questionId] = it
                log("请求发起: $questionId, charged=${!alreadyCharged}, generationCount=${updated.generationCount}")
            }
        }
    }

    // Results whose requestId does not match the latest reserve are ignored, so a late reply
    // cannot settle a newer request.
    fun onServerResult(questionId: String?, requestId: String?, isSuccess: Boolean, isRefund: Boolean = false) {
        if (questionId.isNullOrEmpty() || requestId.isNullOrEmpty()) return
        synchronized(lock) {
            val state = loadState()
            val req = state.requests[questionId] ?: return
            if (req.requestId != requestId) return
            tickets.remove(questionId)
            if (isSuccess) {
                markSucceeded(state, questionId)
            } else {
                refundIfEligible(state, questionId, isRefund)
            }
        }
    }

    // Without a server refund flag, this refunds only after four generations.
    fun serverFailed(ticket: Ticket?) {
        if (ticket == null) return
        synchronized(lock) {
            if (tickets[ticket.questionId] === ticket) {
                tickets.remove(ticket.questionId)
                refundIfEligible(loadState(), ticket.questionId)
            }
        }
    }

    // Only clears the denial when nothing is in flight. Pending stays, so the question can still
    // be reserved later.
    fun markServerFailed(questionId: String?) {
        if (questionId.isNullOrEmpty()) return
        synchronized(lock) {
            if (tickets.containsKey(questionId)) return
            val state = loadState()
            if (questionId !in state.denied) return
            saveState(state.copy(denied = state.denied - questionId))
            log("服务端失败，解除拒绝标记: $questionId")
        }
    }

    // Returns true only when the answer must stay locked: pending, eligible and out of allowance.
    // Otherwise it settles the question, charging it here if it was pending and allowance remains.
    fun settleSuccess(questionId: String?): Boolean {
        if (questionId.isNullOrEmpty()) return false
        synchronized(lock) {
            val ticket = tickets[questionId]
            if (ticket != null) {
                confirm(ticket)
                return false
            }
            val state = loadState()
            if (questionId !in state.pending) {
                markSucceeded(state, questionId)
                return false
            }
            if (!isEligible) {
                saveState(state.copy(
                    pending = state.pending - questionId,
                    denied = state.denied - questionId
                ))
                return false
            }
            if (!hasFreeQuota(state)) return true
            saveState(state.copy(
                used = state.used + questionId,
                pending = state.pending - questionId,
                denied = state.denied - questionId,
                charged = state.charged + questionId,
                requests = state.requests + (questionId to RequestState(
                    generationCount = 1,
                    succeeded = true
                ))
            ))
            log("成功答案可见前扣次解锁: $questionId")
            return false
        }
    }

    // Stops tracking a request without recording success or giving a refund.
    fun release(ticket: Ticket?) {
        if (ticket == null) return
        synchronized(lock) {
            if (tickets[ticket.questionId] === ticket) {
                tickets.remove(ticket.questionId)
                log("清理请求跟踪: ${ticket.questionId}")
            }
        }
    }

    // For example, with DAILY_LIMIT 2 and used {a, b}, no allowance remains.
    private fun hasFreeQuota(state: State) = state.used.size < DAILY_LIMIT

    // Stored layout: day|used|pending|denied|charged|requests
    private fun loadState(): State {
        // Layout: day, used, pending, denied, charged, requests, split on the pipe character. For
        // example, a stored day D1 with used "a,b" loaded on day D2 gives an empty used set but
        // charged {a, b}.
        val currentDay = today()
        val parts = store.read().split("|")
        val savedDay = parts.getOrElse(0) { "" }
        val rawUsed = parseIdSet(parts.getOrElse(1) { "" })
        val used = if (savedDay == currentDay) rawUsed else emptySet()
        // Including the raw used set keeps questions charged on earlier days marked as charged
        // after used resets.
        val charged = parseIdSet(parts.getOrElse(4) { "" }) + rawUsed
        return State(
            day = currentDay,
            used = used,
            pending = parseIdSet(parts.getOrElse(2) { "" }) - charged,
            denied = parseIdSet(parts.getOrElse(3) { "" }) - charged,
            charged = charged,
            requests = parseRequests(parts.getOrElse(5) { "" })
        )
    }

    // Field order must match the indexes loadState reads.
    private fun saveState(state: State) {
        store.write(listOf(
            state.day,
            state.used.joinToString(","),
            state.pending.joinToString(","),
            state.denied.joinToString(","),
            state.charged.joinToString(","),
            state.requests.entries.joinToString(",") { "${it.key}=${it.value.generationCount}:${it.value.requestId}:${it.value.isGeneration}:${it.value.refunded}:${it.value.succeeded}" }
        ).joinToString("|"))
    }

    private fun parseIdSet(raw: String?): Set<String> =
        raw.orEmpty().split(",").filter { it.isNotEmpty() }.toSet()

    // Entries look like "q1=2:r9:true:false:false". Any entry with a wrong field count, a count
    // outside 0..4, or a flag other than exactly true or false is dropped.
    private fun parseRequests(raw: String?): Map<String, RequestState> =
        parseIdSet(raw).mapNotNull { entry ->
            val kv = entry.split("=", limit = 2)
            if (kv.size != 2) return@mapNotNull null
            val parts = kv[1].split(":")
            if (parts.size != 5) return@mapNotNull null
            val generationCount = parts[0].toIntOrNull()?.takeIf { it in 0..4 } ?: return@mapNotNull null
            val isGeneration = parts[2].toBooleanStrictOrNull() ?: return@mapNotNull null
            val refunded = parts[3].toBooleanStrictOrNull() ?: return@mapNotNull null
            val succeeded = parts[4].toBooleanStrictOrNull() ?: return@mapNotNull null
            kv[0] to RequestState(
                generationCount = generationCount,
                requestId = parts[1],
                isGeneration = isGeneration,
                refunded = refunded,
                succeeded = succeeded
            )
        }.toMap()

    // Does nothing unless this exact ticket is still the current one.
    fun confirm(ticket: Ticket?) {
        if (ticket == null) return
        synchronized(lock) {
            if (tickets[ticket.questionId] === ticket) {
                tickets.remove(ticket.questionId)
                markSucceeded(loadState(), ticket.questionId)
            }
        }
    }

    // Only charged questions are marked succeeded, and a succeeded request can no longer be
    // refunded.
    private fun markSucceeded(state: State, questionId: String) {
        if (questionId !in state.charged) return
        val req = state.requests[questionId] ?: RequestState(generationCount = 1)
        if (!req.succeeded) {
            saveState(state.copy(
                requests = state.requests + (questionId to req.copy(succeeded = true))
            ))
        }
    }

    // The refund removes the question from used, freeing one solve today. It stays in charged, so
    // retries do not charge again, and the refunded flag limits this to a single refund.
    private fun refundIfEligible(state: State, questionId: String, serverRefund: Boolean = false) {
        val req = state.requests[questionId] ?: return
        val eligible = isEligible
        val canRefund = serverRefund || req.generationCount >= 4
        if (eligible && questionId in state.charged && !req.refunded && !req.succeeded && req.isGeneration && canRefund) {
            saveState(state.copy(
                used = state.used - questionId,
                requests = state.requests + (questionId to req.copy(refunded = true))
            ))
            log("首解重试失败，单次退回: $questionId")
        }
    }

    companion object {
        /**
         * Compared against the size of the day's used set.
         */
        const val DAILY_LIMIT = 2
        const val STORE_KEY = "noAdsSolveQuotaState"
    }
}

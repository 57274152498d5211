/*
 * Sends JavaScript through the transport function and matches replies to native requests. A
 * message goes out at once if the current readiness meets its required level, compared in enum
 * order; otherwise it waits in the queue until markBridgeReady or markPageReady raises the level.
 * Requests are tracked by id with a scheduled timeout until resolve, a timeout, a transport error
 * or a failAll completes them. Every message and request carries the generation it was created in,
 * so beginDocument invalidates all earlier work.
 */
package com.jalvofen.web.bridge

/**
 * Holds the in-memory JavaScript queue and request table for one document generation at a time.
 *
 * Messages wait until the page reaches their required readiness; [dispose] fails everything still pending.
 */
class BridgeRuntime internal constructor(
    private val transport: (String) -> Unit,
    private val scheduler: BridgeScheduler,
    private val maxQueuedMessages: Int = 64,
    private val maxPendingRequests: Int = 64,
) {
    init {
        // Both limits must be positive; a zero limit would reject every queued message or request.
        require(maxQueuedMessages > 0 && maxPendingRequests > 0)
    }

    private data class QueuedMessage(
        val generation: Long,
        val script: String,
        val readiness: BridgeReadiness,
        val coalesceKey: String?,
        val requestId: String? = null,
        var expiry: BridgeCancellation? = null,
    )

    private data class PendingRequest(
        val generation: Long,
        val callback: (BridgeResult) -> Unit,
        var timeout: BridgeCancellation? = null,
        var dispatched: Boolean = false,
    )

    private val queue = ArrayList<QueuedMessage>()
    private val pendingRequests = LinkedHashMap<String, PendingRequest>()
    /**
     * Incremented by each beginDocument; work stamped with an older value is dropped by
     * isCurrentGeneration.
     */
    var generation = 0L
        private set
    private var disposed = false
    private var requestSequence = 0L
    var readiness = BridgeReadiness.NONE
        private set

    fun beginDocument(): Long {
        // Once disposed, returns the old generation unchanged, because dispose has already failed
        // everything.
        if (disposed) return generation
        generation += 1
        readiness = BridgeReadiness.NONE
        failAll("DOCUMENT_CHANGED")
        return generation
    }

    fun markBridgeReady(generation: Long = this.generation) {
        if (!isCurrentGeneration(generation)) return
        // Only moves NONE to BRIDGE, so a second call never downgrades PAGE; flushing runs either
        // way.
        if (readiness == BridgeReadiness.NONE) readiness = BridgeReadiness.BRIDGE
        flushReadyMessages()
    }

    fun markPageReady(generation: Long = this.generation) {
        // Page readiness needs bridge readiness first; a call made while still NONE is ignored.
        if (!isCurrentGeneration(generation) || readiness == BridgeReadiness.NONE) return
        readiness = BridgeReadiness.PAGE
        flushReadyMessages()
    }

    fun request(
        script: (String) -> String,
        callback: (BridgeResult) -> Unit,
        requiredReadiness: BridgeReadiness = BridgeReadiness.PAGE,
        timeoutMs: Long = 10_000L,
    ): String? {
        // These checks run before an id is made, and the callback fires synchronously with the
        // failure.
        val failure =
            when {
                disposed -> "DISPOSED"
                timeoutMs <= 0L -> "TIMEOUT"
                pendingRequests.size >= maxPendingRequests -> "QUEUE_FULL"
                else -> null
            }
        if (failure != null) {
            callback(BridgeResult.Failure(failure))
            return null
        }

        requestSequence += 1
        // Example: the third request overall, made in generation 2, gets "native:2:3"; the
        // sequence never resets, so ids stay unique across documents.
        val requestId = "native:$generation:$requestSequence"
        val generatedScript =
            try {
                script(requestId)
            } catch (e: Exception) {
                callback(BridgeResult.Failure("INVALID_REQUEST"))
                return null
            }
        val pending = PendingRequest(generation, callback)
        // Registered before enqueue, so sendToTransport can find the entry and mark it dispatched;
        // the one timeout covers both queue wait and reply wait.
        pendingRequests[requestId] = pending
        pending.timeout = scheduler.schedule(timeoutMs) { timeoutRequest(requestId) }

        if (
            !enqueue(
                QueuedMessage(generation, generatedScript, requiredReadiness, coalesceKey = null, requestId = requestId),
                timeoutMs = timeoutMs,
            )
        ) {
            // Completing the request cancels its timer and fires the callback with QUEUE_FULL.
            completeRequest(requestId, BridgeResult.Failure("QUEUE_FULL"))
            return null
        }
        return requestId
    }

    fun resolve(generation: Long, id: String, resultJson: String? = null, errorCode: String? = null): Boolean {
        if (!isCurrentGeneration(generation)) return false
        val request = pendingRequests[id] ?: return false
        // A request still waiting in the queue cannot be resolved, since it was never sent.
        if (request.generation != generation || !request.dispatched) return false
        completeRequest(
            id,
            errorCode?.let(BridgeResult::Failure)
                ?: BridgeResult.Success(resultJson)
        )
        return true
    }

    fun send(
        script: String,
        requiredReadiness: BridgeReadiness = BridgeReadiness.PAGE,
        coalesceKey: String? = null,
        timeoutMs: Long = 10_000L,
        generation: Long = this.generation,
    ): Boolean {
        // Stale generations and non-positive timeouts are rejected without any callback.
        if (!isCurrentGeneration(generation) || timeoutMs <= 0L) return false
        return enqueue(QueuedMessage(generation, script, requiredReadiness, coalesceKey), timeoutMs)
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        readiness = BridgeReadiness.NONE
        failAll("DISPOSED")
    }

    private fun timeoutRequest(id: String) = completeRequest(id, BridgeResult.Failure("TIMEOUT"))

    private fun flushReadyMessages() {
        // Filters into a snapshot first; the remove check skips messages that an earlier send
        // already removed, for example through completeRequest.
        queue.filter { it.readiness <= readiness }.forEach { message ->
            if (!queue.remove(message)) return@forEach
            message.expiry?.cancel()
            sendToTransport(message)
        }
    }

    private fun enqueue(message: QueuedMessage, timeoutMs: Long): Boolean {
        // An immediate send bypasses both coalescing and the queue limit and returns the transport
        // outcome.
        if (message.readiness <= readiness) return sendToTransport(message)
        // Only the newest message for a key waits, and its predecessor is dropped before the
        // capacity check, so replacing frees a slot.
        message.coalesceKey?.let { key ->
            val replacement = queue.find { it.coalesceKey == key }
            if (replacement != null) {
                replacement.expiry?.cancel()
                queue.remove(replacement)
            }
        }
        if (queue.size >= maxQueuedMessages) return false
        queue += message
        if (message.requestId == null) {
            // Plain messages expire silently; requests expire through their pending timeout
            // instead.
            message.expiry = scheduler.schedule(timeoutMs) { queue.remove(message) }
        }
        return true
    }

    private fun sendToTransport(message: QueuedMessage): Boolean {
        if (!isCurrentGeneration(message.generation)) return false
        message.requestId?.let { id ->
            // A request that already completed must not be sent.
            val request = pendingRequests[id] ?: return false
            // Marked before the transport call, so a resolve that arrives during that call is
            // accepted.
            request.dispatched = true
        }
        return try {
            transport(message.script)
            true
        } catch (e: Exception) {
            // For a plain message a transport error only yields false.
            message.requestId?.let { completeRequest(it, BridgeResult.Failure("TRANSPORT_ERROR")) }
            false
        }
    }

    private fun completeRequest(id: String, result: BridgeResult) {
        // Removing first makes completion happen at most once; later timeouts or resolves for the
        // id do nothing.
        val request = pendingRequests.remove(id) ?: return
        request.timeout?.cancel()
        // Drops any still-queued script so it is never sent after completion.
        queue.removeAll { it.requestId == id }
        request.callback(result)
    }

    private fun failAll(code: String) {
        queue.forEach { it.expiry?.cancel() }
        queue.clear()
        // Snapshot then clear before callbacks, so callbacks see an empty table; runCatching keeps
        // one throwing callback from skipping the rest.
        val pending = pendingRequests.values.toList()
        pendingRequests.clear()
        pending.forEach { it.timeout?.cancel() }
        pending.forEach { request -> runCatching { request.callback(BridgeResult.Failure(code)) } }
    }

    /**
     * After dispose this is false for every generation.
     */
    private fun isCurrentGeneration(generation: Long): Boolean =
        !disposed && generation == this.generation
}

/*
 * Ties page messages to a single document load. A caller resets the gate with a new generation,
 * marks that generation committed, and then binds it to the current document's nonce. Before
 * binding, valid page-ready and auth-expired nonces are buffered, and bind reports whether the
 * bound nonce was among them. After binding, accepts admits only messages carrying exactly that
 * nonce, and buffering stops. Calls with a stale generation are ignored, so a late signal from an
 * earlier load cannot commit or bind the current one.
 */
package com.jalvofen.web.page

class DocumentMessageGate {
    private var generation: Long = 0L
    private var boundNonce: String? = null
    private var committed: Boolean = false
    private val pendingPageReadyNonces = linkedSetOf<String>()
    private val pendingAuthExpiredNonces = linkedSetOf<String>()

    val isBound: Boolean
        get() = boundNonce != null

    val isCommitted: Boolean
        get() = committed

    fun reset(generation: Long) {
        this.generation = generation
        boundNonce = null
        committed = false
        pendingPageReadyNonces.clear()
        pendingAuthExpiredNonces.clear()
    }

    fun markCommitted(generation: Long) {
        if (generation == this.generation) committed = true
    }

    fun rememberPageReady(messageNonce: String) = addNonce(pendingPageReadyNonces, messageNonce)

    fun rememberAuthExpired(messageNonce: String) = addNonce(pendingAuthExpiredNonces, messageNonce)

    fun bind(generation: Long, currentDocumentNonce: String): Signals? {
        // For example, bind(3, n) after reset(4) returns null and leaves the gate unbound; an
        // uncommitted generation or a malformed nonce fails the same way.
        if (!committed || generation != this.generation || !isValidNonce(currentDocumentNonce)) return null
        boundNonce = currentDocumentNonce
        val signals = Signals(
            pageReady = currentDocumentNonce in pendingPageReadyNonces,
            authExpired = currentDocumentNonce in pendingAuthExpiredNonces,
        )
        // The buffers are emptied once their result is captured, and addNonce refuses new entries
        // from here on because the gate is now bound.
        pendingPageReadyNonces.clear()
        pendingAuthExpiredNonces.clear()
        return signals
    }

    fun accepts(messageNonce: String?): Boolean = boundNonce != null && messageNonce == boundNonce

    // Keeps at most the 16 most recent nonces seen before the document is bound.
    private fun addNonce(nonces: LinkedHashSet<String>, nonce: String) {
        if (!isValidNonce(nonce) || isBound) return
        nonces.add(nonce)
        if (nonces.size > 16) nonces.remove(nonces.first())
    }

    // A nonce is 32 lowercase hex characters.
    private fun isValidNonce(value: String): Boolean = value.length == 32 && value.all { it in '0'..'9' || it in 'a'..'f' }

    data class Signals(val pageReady: Boolean, val authExpired: Boolean)
}

package com.jalvofen.panda.app.util

/**
 * The compat payloads of TeXViewV4 that wait for the page, and the last ones delivered, so that
 * they can be sent again when the renderer process died and the page is rebuilt (at most
 * [MAX_REPLAYS] times). A new init payload makes any older update obsolete.
 */
class CompatRenderRecoveryState {
    data class Payload(val content: String, val monitorDispatch: Boolean)

    private var pendingInit: Payload? = null
    private var pendingUpdate: Payload? = null
    private var deliveredInit: Payload? = null
    private var deliveredUpdate: Payload? = null
    private var replays = 0

    fun setPendingInit(content: String, monitorDispatch: Boolean) {
        pendingInit = Payload(content, monitorDispatch)
        pendingUpdate = null
        deliveredUpdate = null
    }

    fun setPendingUpdate(content: String, monitorDispatch: Boolean) {
        pendingUpdate = Payload(content, monitorDispatch)
    }

    fun consumePendingInit(): Payload? = pendingInit?.also {
        pendingInit = null
        deliveredInit = it
    }

    fun consumePendingUpdate(): Payload? = pendingUpdate?.also {
        pendingUpdate = null
        deliveredUpdate = it
    }

    fun hasPendingReplayPayload(): Boolean = pendingInit != null || pendingUpdate != null

    /**
     * After the renderer died: false once [MAX_REPLAYS] rebuilds were made; otherwise re-arms
     * the delivered payloads that nothing newer replaces and returns true.
     */
    fun prepareReplayAfterRendererGone(): Boolean {
        if (replays >= MAX_REPLAYS) return false
        replays++
        if (pendingInit == null) pendingInit = deliveredInit
        if (pendingUpdate == null) pendingUpdate = deliveredUpdate
        return true
    }

    companion object {
        const val MAX_REPLAYS = 3
    }
}

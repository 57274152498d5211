package com.jalvofen.web.engine

/**
 * Observer notified of an engine's lifecycle.
 */
interface WebEngineObserver {
    /**
     * No-op by default, so observers override only the events they need.
     */
    fun onStarted(engine: WebEngine) {}

    /**
     * The engine's renderer died. Returns `false` unless overridden.
     */
    fun onRendererGone(engine: WebEngine, didCrash: Boolean): Boolean = false

    fun onError(engine: WebEngine, code: Int, http: Boolean = false) {}
}

package com.jalvofen.web.bridge

/** Registry mapping method codes to typed native handlers; each method may be registered once. */
class CapabilityRegistry<Request, Result> {
    private val handlers = linkedMapOf<String, (Request) -> Result>()

    fun register(method: String, handler: (Request) -> Result) {
        require(method.isNotBlank())
        require(method !in handlers) { "Capability already registered: $method" }
        handlers[method] = handler
    }

    /**
     * Returns null for an unregistered method, which looks the same as a handler that returns
     * null.
     */
    fun dispatch(method: String, request: Request): Result? = handlers[method]?.invoke(request)
}

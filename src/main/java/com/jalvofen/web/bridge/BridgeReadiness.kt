package com.jalvofen.web.bridge

/** How far a document's bridge is up: not at all, the native bridge only, or the page too. */
enum class BridgeReadiness { NONE, BRIDGE, PAGE }

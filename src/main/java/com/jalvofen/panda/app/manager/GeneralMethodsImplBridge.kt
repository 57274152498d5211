package com.jalvofen.panda.app.manager

import io.flutter.plugin.common.BinaryMessenger

/**
 * Native side of the general native methods (user, purchase and page calls) of the Flutter pages, attached to each Flutter engine that starts. Calls arrive from
 * Dart over the engine's messenger; this build ships no Dart pages, so none arrive.
 */
object GeneralMethodsImplBridge {
    var messenger: BinaryMessenger? = null
        private set

    /** Attaches to [binaryMessenger]; returns the bridge the engine keeps. */
    fun register(binaryMessenger: BinaryMessenger): GeneralMethodsImplBridge = apply { messenger = binaryMessenger }
}

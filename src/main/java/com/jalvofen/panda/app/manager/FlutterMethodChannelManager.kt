package com.jalvofen.panda.app.manager

import com.jalvofen.libbase.util.LogUtils

/**
 * Plain Int codes that callers compare by value, so keep them distinct.
 */
const val SYNCHRONOUS_SUCCESS = 0
const val FLUTTER_LOGIN_SUCCESS = 1

/**
 * Calls into the Flutter pages' method channel. The channel belongs to a running Flutter engine,
 * which this build does not start, so a call is only logged.
 */
object FlutterMethodChannelManager {
    fun callFlutterMethod(method: String, arguments: Any? = null) {
        LogUtils.debugInfo("FlutterMethodChannel", "no Flutter engine, not sent: $method $arguments")
    }
}

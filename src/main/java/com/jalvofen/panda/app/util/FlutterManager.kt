package com.jalvofen.panda.app.util

import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions

/**
 * Opens a Flutter page through FlutterBoost.
 */
object FlutterManager {
    fun open(options: FlutterBoostRouteOptions) {
        FlutterBoost.instance().open(options)
    }
}

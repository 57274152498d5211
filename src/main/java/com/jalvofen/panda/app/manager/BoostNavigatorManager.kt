/*
 * Connects FlutterBoost navigation to Android activities. setup gives FlutterBoost a delegate that
 * turns Flutter route pushes into activity launches. It also gives a start callback that attaches
 * three bridges to the engine. Flutter routes open a transparent FlutterBoostActivity on the
 * cached engine. Native routes are matched by page name. Every launch starts from FlutterBoost's
 * current activity.
 */
package com.jalvofen.panda.app.manager

import android.content.Intent
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.jalvofen.panda.app.App
import com.jalvofen.panda.ui.feedback.FeedbackActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterEngine

class BoostNavigatorManager(val app: App) {

    private fun navigateToNativePage(options: FlutterBoostRouteOptions) {
        // Only "feedbackPage" is handled; any other native page name is dropped without error.
        if (options.pageName() == "feedbackPage") {
            val intent = Intent(FlutterBoost.instance().currentActivity(), FeedbackActivity::class.java)
            // Started for a result under the route's request code, taken from the route options.
            FlutterBoost.instance().currentActivity().startActivityForResult(intent, options.requestCode())
        }
    }

    fun setup() {
        val delegate = object : FlutterBoostDelegate {
            override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
                navigateToNativePage(options)
            }

            override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
                // Because destroyEngineWithActivity is false, the cached engine outlives each
                // page, and later pushes reuse it.
                val intent = FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity::class.java)
                    .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                    .destroyEngineWithActivity(false)
                    .uniqueId(options.uniqueId())
                    .url(options.pageName())
                    .urlParams(options.arguments())
                    .build(FlutterBoost.instance().currentActivity())
                FlutterBoost.instance().currentActivity().startActivity(intent)
            }
        }
        FlutterBoost.instance().setup(app, delegate, object : FlutterBoost.Callback {
            // Each bridge registers on the engine's binary messenger, and its return value is
            // added to the engine's connection registry.
            override fun onStart(engine: FlutterEngine) {
                engine.flutterEngineConnectionRegistry
                    .add(GeneralMethodsImplBridge.register(engine.dartExecutor.binaryMessenger))
                engine.flutterEngineConnectionRegistry
                    .add(AgoraImplBridge.register(engine.dartExecutor.binaryMessenger))
                engine.flutterEngineConnectionRegistry
                    .add(LineLoginImplBridge.register(engine.dartExecutor.binaryMessenger))
            }
        })
    }
}

// Stand-in for FlutterBoost's (com.idlefish.flutterboost) FlutterBoostDelegate: opens native and Flutter pages.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}

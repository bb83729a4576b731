// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostDelegate (FlutterBoost is not
// served): the app's router for pages pushed from Flutter.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);

    default boolean popRoute(FlutterBoostRouteOptions options) {
        return false;
    }
}

/*
 * Keeps a process-wide, static name-to-handler map that NativePageRoutes fills and
 * DashcamPageResolver queries. Registering a name again replaces its handler.
 */
package com.mibetro.dashcam.flutter.routes;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import routing.RouteHandler;

public class RouteRegistry {

    private static final Map<String, RouteHandler> routes = new HashMap<>();

    private RouteRegistry() {}

    /**
     * Returns null for a name that was never registered or has been unregistered.
     */
    @Nullable
    public static RouteHandler findRoute(String routeName) {
        return routes.get(routeName);
    }

    public static void register(String routeName, RouteHandler handler) {
        routes.put(routeName, handler);
    }

    public static void unregister(String routeName) {
        routes.remove(routeName);
    }
}

/*
 * Keeps one static map from action name to RouteHandler; register replaces any earlier handler for
 * that name, and unregister drops it.
 */
package app.route;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import routing.RouteHandler;

/**
 * Maps an action name to the native handler registered for it.
 */
public final class RouteRegistry {
    private static final Map<String, RouteHandler> handlers = new HashMap<>();

    private RouteRegistry() {
    }

    @Nullable
    public static RouteHandler getHandler(String action) {
        // Returns null for an action never registered or since unregistered.
        return handlers.get(action);
    }

    public static void register(String action, RouteHandler handler) {
        handlers.put(action, handler);
    }

    public static void unregister(String action) {
        handlers.remove(action);
    }
}

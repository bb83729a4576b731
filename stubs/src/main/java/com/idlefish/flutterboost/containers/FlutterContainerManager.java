// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterContainerManager (FlutterBoost
// is not served): the live Flutter containers by unique id, most recently created last.
package com.idlefish.flutterboost.containers;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterContainerManager {
    private static final FlutterContainerManager INSTANCE = new FlutterContainerManager();

    private final Map<String, FlutterBoostFragment> containers = new LinkedHashMap<>();

    private FlutterContainerManager() {
    }

    public static FlutterContainerManager instance() {
        return INSTANCE;
    }

    public synchronized void addContainer(String uniqueId, FlutterBoostFragment container) {
        containers.remove(uniqueId);
        containers.put(uniqueId, container);
    }

    /**
     * Returns the container that was registered under the id, or null.
     */
    public synchronized FlutterBoostFragment removeContainer(String uniqueId) {
        return uniqueId == null ? null : containers.remove(uniqueId);
    }

    public synchronized FlutterBoostFragment findContainerById(String uniqueId) {
        return uniqueId == null ? null : containers.get(uniqueId);
    }

    public synchronized FlutterBoostFragment getTopContainer() {
        FlutterBoostFragment top = null;
        for (FlutterBoostFragment container : containers.values()) {
            top = container;
        }
        return top;
    }

    public synchronized int getContainerSize() {
        return containers.size();
    }
}

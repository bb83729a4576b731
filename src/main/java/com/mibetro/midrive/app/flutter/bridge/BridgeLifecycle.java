package com.mibetro.midrive.app.flutter.bridge;

/**
 * A bridge's binding to its channel: attach gives it the channel once the engine is ready, detach
 * takes it away before the bridge is dropped.
 */
public interface BridgeLifecycle {
    void attach(BridgeChannel channel);

    void detach();
}

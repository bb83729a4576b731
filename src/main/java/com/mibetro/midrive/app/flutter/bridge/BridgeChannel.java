package com.mibetro.midrive.app.flutter.bridge;

/**
 * The native side's handle on one channel to Flutter: calls Flutter methods, with or without
 * waiting for the reply.
 */
public interface BridgeChannel {
    void invokeMethod(String method, Object arguments);

    void invokeMethod(String method, Object arguments, MethodResult callback);
}

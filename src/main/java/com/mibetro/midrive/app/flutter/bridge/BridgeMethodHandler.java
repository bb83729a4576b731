package com.mibetro.midrive.app.flutter.bridge;

/**
 * Answers the Flutter method calls of one channel.
 */
public interface BridgeMethodHandler {
    void onMethodCall(BridgeCall call, MethodResult result);
}

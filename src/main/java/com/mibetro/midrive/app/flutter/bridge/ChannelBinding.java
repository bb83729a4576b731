/*
 * Adapts the Flutter engine's MethodChannel to BridgeChannel, so native bridges can call Dart
 * methods and receive replies through MethodResult without touching engine types.
 */
package com.mibetro.midrive.app.flutter.bridge;

import io.flutter.plugin.common.MethodChannel;

/**
 * BridgeChannel over an engine MethodChannel.
 */
public class ChannelBinding implements BridgeChannel {
    private final MethodChannel channel;

    public ChannelBinding(MethodChannel channel) {
        this.channel = channel;
    }

    @Override
    public void invokeMethod(String method, Object arguments) {
        channel.invokeMethod(method, arguments);
    }

    @Override
    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        // A null callback is passed on as null, so any reply to this call is dropped. Otherwise
        // each reply kind is forwarded unchanged to the matching callback method.
        channel.invokeMethod(method, arguments, callback == null ? null : new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                callback.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                callback.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                callback.notImplemented();
            }
        });
    }
}

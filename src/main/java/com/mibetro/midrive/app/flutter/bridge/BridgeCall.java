package com.mibetro.midrive.app.flutter.bridge;

/**
 * One method call from Flutter as the bridges see it: the method name and its arguments. Built by
 * FlutterAppAgent from the engine's call; the bridges never touch the engine's types.
 */
public class BridgeCall {
    public final String method;
    public final Object arguments;

    public BridgeCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}

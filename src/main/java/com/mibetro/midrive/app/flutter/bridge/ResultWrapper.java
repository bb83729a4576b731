/*
 * Adapts the engine's MethodChannel.Result to MethodResult, so a bridge answers a Flutter call
 * through its own interface while each success, error or not-implemented reply goes straight to
 * the engine.
 */
package com.mibetro.midrive.app.flutter.bridge;

import io.flutter.plugin.common.MethodChannel;

/**
 * MethodResult that answers an engine MethodChannel.Result.
 */
public class ResultWrapper implements MethodResult {
    private final MethodChannel.Result result;

    public ResultWrapper(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void success(Object value) {
        result.success(value);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        result.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        result.notImplemented();
    }
}

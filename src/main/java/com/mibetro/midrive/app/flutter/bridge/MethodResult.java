package com.mibetro.midrive.app.flutter.bridge;

/**
 * The reply to one method call, in either direction: a value, an error, or "not implemented".
 */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}

// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (the Flutter engine is not
// served). No Dart runs here: native channel handlers are kept by channel name, and callFromDart
// lets a host play the Dart side and call them; native calls to Dart go to the Dart-side handler
// set with setDartHandler, or are answered notImplemented when none is set.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private boolean executingDart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    public void executeDartEntrypoint(Object entrypoint) {
        executingDart = true;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        MethodChannel.Result reply = callback != null ? callback : IGNORE;
        if (dart != null) {
            dart.onMethodCall(call, reply);
        } else {
            reply.notImplemented();
        }
    }

    /** Whether a native handler listens on the channel. */
    public boolean hasHandler(String channel) {
        return nativeHandlers.containsKey(channel);
    }

    /** Calls the native handler of a channel as the Dart side would. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        MethodChannel.Result reply = result != null ? result : IGNORE;
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
    }

    /** Sets what answers native calls to the Dart side of a channel (null removes it). */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    private static final MethodChannel.Result IGNORE = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}

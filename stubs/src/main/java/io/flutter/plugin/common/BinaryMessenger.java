// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter engine is not
// served). This stand-in carries method calls as objects between the native channels and whatever
// plays the Dart side, with no codec in between.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, with null, removes) the native handler of a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a native call to the Dart side of a channel; the reply goes to callback. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}

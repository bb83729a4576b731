// Stand-in for the io.flutter.plugins.GeneratedPluginRegistrant that the Flutter tool generates
// into an app (the Flutter engine and its Dart plugins are not served). No Dart plugin packages
// exist here, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}

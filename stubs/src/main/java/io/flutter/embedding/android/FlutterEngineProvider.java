// Stand-in for Flutter's io.flutter.embedding.android.FlutterEngineProvider (the Flutter engine is
// not served).
package io.flutter.embedding.android;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterEngineProvider {
    FlutterEngine provideFlutterEngine(Context context);
}

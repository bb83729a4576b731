// Stand-in for Flutter's io.flutter.embedding.engine.FlutterJNI (the Flutter engine is not served).
// No native engine exists here; the type only completes FlutterEngine's constructor.
package io.flutter.embedding.engine;

public class FlutterJNI {
}

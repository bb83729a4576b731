// Stand-in for Flutter's io.flutter.embedding.engine.loader.FlutterLoader (the Flutter engine is not
// served). Nothing is loaded; the type only completes FlutterEngine's constructor.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
}

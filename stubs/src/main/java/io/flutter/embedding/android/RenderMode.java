// Stand-in for Flutter's io.flutter.embedding.android.RenderMode (the Flutter engine is not served).
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}

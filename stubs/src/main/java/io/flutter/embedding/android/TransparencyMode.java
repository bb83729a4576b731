// Stand-in for Flutter's io.flutter.embedding.android.TransparencyMode (the Flutter engine is not
// served).
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}

// Stand-in for Flutter's io.flutter.view.TextureRegistry (the Flutter engine is not served). No
// textures are rendered here.
package io.flutter.view;

public interface TextureRegistry {
}

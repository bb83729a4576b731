// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewsController (the Flutter engine is
// not served): holds the view-factory registry and the context and view it is attached to.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.TextureRegistry;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private Context context;
    private FlutterView flutterView;
    private TextureRegistry textureRegistry;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /**
     * The executor is ignored; Flutter's controller opens its platform-views channel on it so that
     * Dart can create views.
     */
    public void attach(Context context, TextureRegistry textureRegistry, DartExecutor dartExecutor) {
        this.context = context;
        this.textureRegistry = textureRegistry;
    }

    public void detach() {
        context = null;
        textureRegistry = null;
    }

    public void attachToView(FlutterView view) {
        flutterView = view;
    }

    public void detachFromView() {
        flutterView = null;
    }

    public Context getContext() {
        return context;
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}

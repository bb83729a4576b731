// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (the Flutter engine is not
// served, and no Dart runs under the JVM). It holds what the app reaches through an engine: the
// Dart executor (the channel messenger), the plugin registry, the platform views controller and
// the activity control surface.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;
    private final PlatformViewsController platformViewsController;
    private final String[] dartVmArgs;
    private final TextureRegistry renderer = new TextureRegistry() {
    };
    private Activity attachedActivity;

    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface() {
        @Override
        public void attachToActivity(Activity activity) {
            // Only stored; Flutter also passes the activity to its activity-aware plugins.
            attachedActivity = activity;
        }

        @Override
        public void detachFromActivity() {
            attachedActivity = null;
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // No engine plugin asks for permissions in the stand-in.
            return false;
        }
    };

    public FlutterEngine(Context context) {
        this(context, null, null, new PlatformViewsController(), null, true, false);
    }

    public FlutterEngine(Context context, String[] dartVmArgs) {
        this(context, null, null, new PlatformViewsController(), dartVmArgs, true, false);
    }

    /**
     * Loader, JNI and both flags are ignored; in Flutter, automaticallyRegisterPlugins true
     * registers the generated plugins, but here none are added.
     */
    public FlutterEngine(Context context, FlutterLoader flutterLoader, FlutterJNI flutterJNI,
                         PlatformViewsController platformViewsController, String[] dartVmArgs,
                         boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        this.platformViewsController = platformViewsController != null ? platformViewsController : new PlatformViewsController();
        this.dartVmArgs = dartVmArgs;
        this.plugins = new PluginRegistry(context, this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    public String[] getDartVmArgs() {
        return dartVmArgs;
    }

    /**
     * Flutter's destroy also shuts down the Dart executor and the native engine; this one only
     * detaches plugins and platform views.
     */
    public void destroy() {
        plugins.removeAll();
        platformViewsController.detach();
    }
}

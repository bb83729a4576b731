// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoost (FlutterBoost is not served):
// sets up the one shared engine (from the options' provider, else a new one), hands it to the
// setup callback, keeps the delegate on the plugin and tracks the top activity and the app's
// foreground state.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * setup must come before getPlugin, open or dispatchBackForegroundEvent, since getPlugin throws
 * while there is no engine; unlike the library, getPlugin also adds a plugin the engine lacks.
 */
public class FlutterBoost {
    public static final String ENGINE_ID = "flutter_boost_default_engine";

    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterEngine engine;
    private Activity topActivity;
    private boolean isBackForegroundEventOverridden;
    private boolean isAppInBackground;

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private FlutterBoost() {
    }

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        setup(application, delegate, callback, FlutterBoostSetupOptions.createDefault());
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback, FlutterBoostSetupOptions options) {
        if (options == null) {
            options = FlutterBoostSetupOptions.createDefault();
        }
        isBackForegroundEventOverridden = options.shouldOverrideBackForegroundEvent();
        // The engine lives only in this field, not in FlutterEngineCache under ENGINE_ID as in the
        // library; initialRoute and dartEntrypointArgs from the options go unused.
        if (engine == null) {
            if (options.flutterEngineProvider() != null) {
                engine = options.flutterEngineProvider().provideFlutterEngine(application);
            }
            if (engine == null) {
                engine = new FlutterEngine(application, options.shellArgs());
            }
        }
        if (!engine.getDartExecutor().isExecutingDart()) {
            engine.getDartExecutor().executeDartEntrypoint(options.dartEntrypoint());
        }
        if (callback != null) {
            callback.onStart(engine);
        }
        getPlugin().setDelegate(delegate);
        application.registerActivityLifecycleCallbacks(new TopActivityTracker());
    }

    public void tearDown() {
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
        topActivity = null;
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public FlutterBoostPlugin getPlugin() {
        if (engine == null) {
            throw new RuntimeException("FlutterBoost might *not* have been initialized yet!!!");
        }
        FlutterBoostPlugin plugin = (FlutterBoostPlugin) engine.getPlugins().get(FlutterBoostPlugin.class);
        if (plugin == null) {
            plugin = new FlutterBoostPlugin();
            engine.getPlugins().add(plugin);
        }
        return plugin;
    }

    public Activity currentActivity() {
        return topActivity;
    }

    public void dispatchBackForegroundEvent(boolean background) {
        if (!isBackForegroundEventOverridden) {
            throw new RuntimeException("Oops! You should set override enable first by FlutterBoostSetupOptions.");
        }
        if (background) {
            getPlugin().onBackground();
        } else {
            getPlugin().onForeground();
        }
        isAppInBackground = background;
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    public void open(FlutterBoostRouteOptions options) {
        getPlugin().getDelegate().pushFlutterRoute(options);
    }

    private class TopActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            topActivity = activity;
        }

        /**
         * Start and stop are ignored, so isAppInBackground moves only through
         * dispatchBackForegroundEvent, while the library counts started activities to report
         * foreground and background itself.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    }
}

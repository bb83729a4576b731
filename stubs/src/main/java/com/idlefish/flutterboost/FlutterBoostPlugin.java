// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostPlugin (FlutterBoost is not
// served). With no Dart side it keeps the delegate, the foreground state and the stack of shown
// Flutter containers; pushNativeRoute/pushFlutterRoute are what the Dart side would call.
package com.idlefish.flutterboost;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterBoostPlugin implements FlutterPlugin {
    private FlutterBoostDelegate delegate;
    private final List<FlutterBoostFragment> containers = new ArrayList<>();
    private boolean foreground = true;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        containers.clear();
    }

    public void setDelegate(FlutterBoostDelegate delegate) {
        this.delegate = delegate;
    }

    public FlutterBoostDelegate getDelegate() {
        return delegate;
    }

    public void onForeground() {
        foreground = true;
    }

    public void onBackground() {
        foreground = false;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void onContainerAppeared(FlutterBoostFragment container) {
        containers.remove(container);
        containers.add(container);
    }

    public void onContainerDisappeared(FlutterBoostFragment container) {
        containers.remove(container);
    }

    public FlutterBoostFragment getTopContainer() {
        return containers.isEmpty() ? null : containers.get(containers.size() - 1);
    }

    /**
     * The page has no Flutter routes of its own here, so back leaves the top container: its
     * activity finishes.
     */
    public void onBackPressed() {
        FlutterBoostFragment top = getTopContainer();
        if (top != null && top.getActivity() != null) {
            top.getActivity().finish();
        }
    }

    public void pushNativeRoute(FlutterBoostRouteOptions options) {
        if (delegate != null) {
            delegate.pushNativeRoute(options);
        }
    }

    public void pushFlutterRoute(FlutterBoostRouteOptions options) {
        if (delegate != null) {
            delegate.pushFlutterRoute(options);
        }
    }

    public boolean popRoute(FlutterBoostRouteOptions options) {
        return delegate != null && delegate.popRoute(options);
    }
}

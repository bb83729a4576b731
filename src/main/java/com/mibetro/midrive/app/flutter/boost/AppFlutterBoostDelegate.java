package com.mibetro.midrive.app.flutter.boost;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.flutter.BridgeRegistry;
import com.mibetro.midrive.base.ui.route.PluginPageResolver;
import com.mibetro.midrive.base.utils.Logger2;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.util.HashMap;

import callback.Consumer2;
import routing.FlutterCall;
import routing.RouteHandler;

/**
 * Routes pushes from Flutter. Native pushes try the plugin resolver first, then BridgeRegistry.
 * Flutter pushes go through FlutterPageRouter.
 */
public class AppFlutterBoostDelegate implements FlutterBoostDelegate {

    private PluginPageResolver pageResolver;

    /**
     * Always returns false after logging options.uniqueId().
     */
    @Override
    public boolean popRoute(FlutterBoostRouteOptions options) {
        Logger2.debugTag("AppFlutterBoostDelegate", "popRoute " + options.uniqueId());
        return false;
    }

    @Override
    public void pushNativeRoute(FlutterBoostRouteOptions options) {

        Logger2.debug("===> pushNativeRoute pageName:" + options.pageName());
        // A plugin handler takes priority. BridgeRegistry is consulted only when no handler
        // resolves for this page name.
        RouteHandler pluginHandler = resolvePluginHandler(options.pageName());
        Logger2.debug("===> pushNativeRoute pluginHandler == null:" + (pluginHandler == null));
        if (pluginHandler != null) {
            pluginHandler.handle(new FlutterCall(options.pageName(), options.arguments(), options.requestCode()));
        } else {
            Consumer2<FlutterBoostRouteOptions> consumer = BridgeRegistry.bridges.get(options.pageName());
            if (consumer != null) {
                // Checked exceptions from the consumer are rethrown unchecked, so they reach the
                // caller instead of being swallowed.
                try {
                    consumer.accept(options);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                Log.d("AppFlutterBoostDelegate", "unhandled native route = " + options.pageName());
                Log.d("AppFlutterBoostDelegate", "args = " + JSON.toJSONString(options.arguments()));
                Toast.makeText(FlutterBoost.instance().currentActivity().getApplicationContext(), "Add customized pushNativeRoute handler here", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The resolver is looked up once and cached. A null result is not cached, so the lookup
     * repeats on every call until one is found.
     */
    private RouteHandler resolvePluginHandler(String pageName) {
        // By the app resolver's path (its own routes first, then the dash cam's): the dash cam's
        // resolver implements PluginPageResolver too, so a lookup by type may give that one alone.
        if (pageResolver == null)
            // By its path: the dash cam's resolver claims the same interface in the one route table.
            pageResolver = (PluginPageResolver) ARouter.getInstance().build("/app/flutter_page/provide").navigation();

        return pageResolver != null ? pageResolver.resolvePage(pageName) : null;
    }

    @Override
    public void pushFlutterRoute(FlutterBoostRouteOptions options) {
        Logger2.debugTag("AppFlutterBoostDelegate", "pushFlutterRoute " + options.pageName() + " args=" + JSON.toJSONString(options.arguments()));
        Activity current = FlutterBoost.instance().currentActivity();
        // With no current activity there is nothing to navigate from, so the push is dropped after
        // a warning.
        if (current == null) {
            Logger2.warnTag("AppFlutterBoostDelegate", "pushFlutterRoute but currentActivity is null");
            return;
        }
        // The raw cast throws ClassCastException if options.arguments() returns any Map other than a
        // HashMap.
        FlutterPageRouter.navigate(current, options.pageName(), (HashMap) options.arguments());
    }
}

/*
 * Acts as the page resolver exposed to the host through an ARouter path. Names known to
 * FlutterPageType open through that type. Other names are forwarded to Flutter with
 * FlutterBridge.sendPage. Native handlers are resolved from RouteRegistry, which init fills, so
 * resolvePage returns null for everything until init has run.
 */
package com.mibetro.dashcam.flutter.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.flutter.FlutterBridge;
import com.mibetro.dashcam.flutter.routes.FlutterPageType;
import com.mibetro.dashcam.flutter.routes.NativePageRoutes;
import com.mibetro.dashcam.flutter.routes.RouteRegistry;
import com.mibetro.midrive.base.ui.route.PluginPageResolver;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.HashMap;

import routing.RouteHandler;

@Route(path = "/flutter_dashcam/flutter_page/provide")
public final class DashcamPageResolver implements PluginPageResolver {

    private Context appContext;

    @Override
    public void openPluginPage(@NonNull Context context, @NonNull  String pageName, @NonNull  HashMap<String, Object> params) {
        // Logs every request at error level, whatever the outcome.
        AppLogger.error("===> openPluginPage "  + pageName);
        FlutterPageType fPage = FlutterPageType.fromPageName(pageName);
        if (fPage != null) {
            fPage.openPage(context, params);
            return;
        }
        // Any name that FlutterPageType does not recognise is handed to the Flutter side, even if
        // it is not a Flutter page.
        FlutterBridge.sendPage(pageName, params);
    }

    @Override
    public boolean isPluginPage(@NonNull String pageName) {
        return FlutterPageType.fromPageName(pageName) != null;
    }

    @Override
    public @Nullable RouteHandler resolvePage(@NonNull String pageName) {
        return RouteRegistry.findRoute(pageName);
    }

    @Override
    public void init(Context context) {
        // Stores the application context instead of the given one; a null context leaves the field
        // null.
        appContext = context != null ? context.getApplicationContext() : null;
        NativePageRoutes.registerNativeRoutes();
    }
}

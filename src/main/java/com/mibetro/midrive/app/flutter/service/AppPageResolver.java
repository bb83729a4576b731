/*
 * Serves as the app's page resolver registered with ARouter at /app/flutter_page/provide. It
 * answers page lookups from its own RouteRegistry first and passes anything unknown to a dash cam
 * resolver. It finds that resolver by its ARouter path during init. Until init has run, or if that
 * lookup returns null, the plugin methods have nothing to delegate to.
 */
package com.mibetro.midrive.app.flutter.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.ui.route.PluginPageResolver;
import com.mibetro.midrive.base.utils.Logger2;

import java.util.HashMap;

import routing.RouteHandler;
import app.route.MineRoutes;
import app.route.RouteRegistry;

@Route(path = "/app/flutter_page/provide", priority = 10)
public final class AppPageResolver implements PluginPageResolver {
    private static final String TAG = "AppPageResolver";
    private static final String DASHCAM_PAGE_PATH = "/flutter_dashcam/flutter_page/provide";

    /**
     * Null before init and after a failed lookup, so openPluginPage does nothing, isPluginPage
     * returns false and resolvePage returns app routes only.
     */
    private PluginPageResolver dashcamResolver;

    @Override
    public void openPluginPage(@NonNull Context context, @NonNull String pageName, @NonNull HashMap<String, Object> params) {
        if (dashcamResolver != null) {
            dashcamResolver.openPluginPage(context, pageName, params);
        }
    }

    @Override
    public boolean isPluginPage(@NonNull String pageName) {
        return dashcamResolver != null && dashcamResolver.isPluginPage(pageName);
    }

    @Nullable
    @Override
    public RouteHandler resolvePage(@NonNull String pageName) {
        // App routes take precedence, so a page name registered in RouteRegistry never reaches the
        // dash cam resolver.
        RouteHandler handler = RouteRegistry.getHandler(pageName);
        if (handler != null) return handler;
        return dashcamResolver != null ? dashcamResolver.resolvePage(pageName) : null;
    }

    @Override
    public void init(Context context) {
        // Registered before the dash cam lookup, so app routes resolve even when no dash cam
        // resolver is found.
        MineRoutes.registerMineRoutes();
        dashcamResolver = (PluginPageResolver) ARouter.getInstance().build(DASHCAM_PAGE_PATH).navigation();
        if (dashcamResolver != null) {
            // The dash cam resolver is initialised here, with the same context, once it has been
            // found.
            dashcamResolver.init(context);
        } else {
            Logger2.warnTag(TAG, "DashcamPageResolver not found at " + DASHCAM_PAGE_PATH);
        }
    }
}

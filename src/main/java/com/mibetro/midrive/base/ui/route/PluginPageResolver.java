/*
 * Declares how a page id is recognised as a plugin page and resolved to a RouteHandler, or to
 * null. It also opens a plugin with a parameter map.
 */
package com.mibetro.midrive.base.ui.route;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import routing.RouteHandler;

public interface PluginPageResolver extends IProvider {

    @Nullable
    RouteHandler resolvePage(@NonNull String pageId);

    void openPluginPage(@NonNull Context activity, @NonNull String pluginId, @NonNull HashMap<String, Object> params);

    boolean isPluginPage(@NonNull String pageId);
}

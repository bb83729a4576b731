/*
 * Base for the guide screens that carries a plugin name. It is read from saved state or the
 * launching intent, saved again with the instance state, and passed on by createPluginIntent so
 * that each next screen gets it.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;

public class GuideBaseActivity extends BaseProjectActivity {

    public static final String EXTRA_PLUGIN = "plugin";

    private String plugin;

    public String getPlugin() {
        return plugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
        } else {
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
        }

        // An empty or null plugin throws, so every guide screen must be started with EXTRA_PLUGIN
        // set, for example through createPluginIntent.
        if (TextUtils.isEmpty(plugin)) {
            AppLogger.debug(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PLUGIN, plugin);
    }

    public Intent createPluginIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        return intent;
    }

}

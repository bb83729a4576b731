/*
 * Base for the guide screens: keeps the plugin name and category from the intent or from saved
 * state, and passes them on in intents for the next screen. A missing or empty plugin name stops
 * creation with an IllegalArgumentException.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;

public class GuideBaseActivity extends BaseProjectActivity {

    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_CATEGORY = "category";

    private String plugin;
    /**
     * Stays -1 when the intent carries no category.
     */
    private Integer category = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
            category = savedInstanceState.getInt(EXTRA_CATEGORY);
        } else {
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
            category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
        }

        if (TextUtils.isEmpty(plugin)) {
            AppLogger.debug(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PLUGIN, plugin);
        outState.putInt(EXTRA_CATEGORY, category);
    }

    /**
     * Intent for the next guide screen, carrying this screen's plugin and category.
     */
    public Intent createIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    /**
     * Same as createIntent, but with the given plugin in place of this screen's.
     */
    public Intent createIntentForPlugin(Class<?> cls, String plugin) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    public String getPlugin() {
        return plugin;
    }

    public int getCategory() {
        return category;
    }
}

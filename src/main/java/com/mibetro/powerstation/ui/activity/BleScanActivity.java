/*
 * Hosts the device-scan screen. onCreate sets the layout and resolves the platform plugin from the
 * intent's "plugin" extra. It then loads a BleScanFragment into R.id.ll_root, and other code reads
 * or replaces the plugin through the getter and setter.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ui.fragment.BleScanFragment;

import androidx.annotation.Nullable;
import app.helper.PowerStationHelper;

/**
 * 扫描设备
 */
public final class BleScanActivity extends BaseProjectActivity {

    public static final int STABLE = 8;
    @Nullable
    private IPlatformPlugin plugin;

    /**
     * Lets other code replace the plugin resolved in onCreate; null is accepted.
     */
    public final void setPlugin(@Nullable IPlatformPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_scan_device);
        plugin = PowerStationHelper.getPluginByName(this, getIntent().getStringExtra("plugin"));
        setTitle("");

        // Reuses a BleScanFragment that is already present instead of creating a second one.
        BleScanFragment bleScanFragment = findFragment(BleScanFragment.class);
        if (bleScanFragment == null) {
            bleScanFragment = BleScanFragment.Companion.newInstance();
        }
        loadRootFragment(R.id.ll_root, bleScanFragment);
    }

    @Nullable
    public final IPlatformPlugin getPlugin() {
        return plugin;
    }

}

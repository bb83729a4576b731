/*
 * Shows a device's advanced settings as a list, built from menus passed in as JSON text. The menus
 * come from saved state if there is one and otherwise from the launching intent. Only one menu
 * form drives the screen, and the hisi form wins when both parse. It gets SettingAdapter with
 * DeviceSettingPresenter2; the other form gets SettingsAdapter with DeviceSettingPresenterImpl.
 * The parsed objects are turned back into JSON for saved state and for the result sent on back,
 * and activity results go to the chosen presenter.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.adapter.SettingsAdapter;
import com.mibetro.dashcam.ui.presenter.SettingPresenterBase;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter2;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenterImpl;

/**
 * 高级设置
 *
 */
public class AdvancedSettingActivity extends BaseDeviceActivity {

    public static final String EXTRA_WIFI = "wifi";
    public static final String EXTRA_MENU = "menu";
    public static final String EXTRA_HISI_MENU = "hisi_menu";

    public RecyclerView recyclerView;
    private String wifiExtra;
    private String menuExtra;
    private String hisiMenuExtra;
    private HisiMenu hisiMenu;
    private MenuSettings menuSettings;
    private SettingAdapter hisiMenuAdapter;
    private SettingsAdapter menuSettingsAdapter;

    private SettingPresenterBase presenter;

    private Intent resultIntent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting);

        setTitle(getString(R.string.dc_advanced_setting_title));

        // Saved state comes first because onSaveInstanceState writes the current menu objects,
        // which may differ from the strings first passed in the intent.
        if (savedInstanceState != null) {
            wifiExtra = savedInstanceState.getString(EXTRA_WIFI);
            hisiMenuExtra = savedInstanceState.getString(EXTRA_HISI_MENU);
            menuExtra = savedInstanceState.getString(EXTRA_MENU);
        } else {
            wifiExtra = getIntent().getStringExtra(EXTRA_WIFI);
            hisiMenuExtra = getIntent().getStringExtra(EXTRA_HISI_MENU);
            menuExtra = getIntent().getStringExtra(EXTRA_MENU);
        }

        // One non-empty extra is enough, and both are still parsed; initRecyclerView null-checks
        // each parsed object before using it.
        if (!TextUtils.isEmpty(menuExtra) || !TextUtils.isEmpty(hisiMenuExtra)) {
            hisiMenu = JSON.parseObject(hisiMenuExtra, HisiMenu.class);
            menuSettings = JSON.parseObject(menuExtra, MenuSettings.class);
            initRecyclerView();
        } else {
            // With neither extra, no list, adapter or presenter is set up.
            return;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_WIFI, wifiExtra);
        // The parsed object is written back as JSON so its current state is kept across
        // recreation; the raw string is the fallback when parsing gave null.
        outState.putString(EXTRA_HISI_MENU, hisiMenu != null ? JSON.toJSONString(hisiMenu) : hisiMenuExtra);
        outState.putString(EXTRA_MENU, menuSettings != null ? JSON.toJSONString(menuSettings) : menuExtra);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // When both menus parsed, only the hisi menu is shown, so menuSettingsAdapter stays unset.
        if (hisiMenu != null) {
            hisiMenuAdapter = new SettingAdapter(this);
            presenter = new DeviceSettingPresenter2(this, hisiMenuAdapter);
            recyclerView.setAdapter(hisiMenuAdapter);
            // wifiExtra goes to the adapter along with the menu; the second branch passes it the
            // same way.
            hisiMenuAdapter.setHisiData(hisiMenu, wifiExtra);
        } else if (menuSettings != null) {
            menuSettingsAdapter = new SettingsAdapter(this);
            presenter = new DeviceSettingPresenterImpl(this, menuSettingsAdapter);
            recyclerView.setAdapter(menuSettingsAdapter);
            menuSettingsAdapter.updateSettings(menuSettings, wifiExtra);
        }
    }

    public HisiMenu getHisiMenu() {
        return hisiMenu;
    }

    public MenuSettings getMenuSettings() {
        return menuSettings;
    }

    public String getWifi() {
        return wifiExtra;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request result is handed to whichever presenter initRecyclerView created for the
        // shown menu form.
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressedSupport() {
        // Both menu forms go back under the same EXTRA_MENU key, so the caller must know which
        // form it sent. RESULT_OK is set even when neither menu parsed, and then the intent
        // carries no menu.
        if (hisiMenu != null) {
            resultIntent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        } else if (menuSettings != null) {
            resultIntent.putExtra(EXTRA_MENU, JSON.toJSONString(menuSettings));
        }
        setResult(RESULT_OK, resultIntent);
        super.onBackPressedSupport();
    }


}

/*
 * Shows a device's settings as a list that a presenter fills, and picks the presenter from the
 * plugin's model category: category 1 gets the Hisi presenter and every other category gets the
 * device presenter. onCreate runs initViews and then setupContent, so a subclass can swap the
 * layout by overriding initViews, as long as it assigns recyclerView. The single presenter then
 * receives activity results, back presses and resume events. For two data types, a help banner
 * opens a GPS helper screen when the device reports an external GPS module.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.GpsHelperActivity;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiSettingPresenter;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

public class CommonSettingActivity extends BaseDeviceActivity {

    public RecyclerView recyclerView;
    public TextView helpInfoView;
    public View helpView;

    private BaseSettingPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: setupContent reads recyclerView, helpView and helpInfoView, which
        // initViews assigns.
        initViews();
        setupContent();
    }

    void initViews() {
        setContentView(R.layout.dc_activity_setting);
        helpView = findViewById(R.id.help);
        helpInfoView = findViewById(R.id.help_info);
        recyclerView = (RecyclerView) findViewById(R.id.list);
    }

    void setupContent() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The presenter is given this adapter to fill, and the same instance is attached to the
        // list below.
        SettingMenuAdapter adapter = new SettingMenuAdapter(this);
        // model category 1 uses the Hisi presenter
        if (DashCamUtils.getModelCategory(getPluginName()) == 1) {
            presenter = new HisiSettingPresenter(this, adapter);
        } else {
            presenter = new DeviceSettingPresenter(this, adapter);
        }
        recyclerView.setAdapter(adapter);

        // The title comes from the presenter's data type; for example, type 4 sets the ADAS title,
        // and a value outside 1 to 9 keeps the default title.
        switch (presenter.getDataType()) {
            case 1:
                setTitle(R.string.dc_advanced_setting_title);
                break;
            case 2:
                setTitle(R.string.dc_video_setting);
                break;
            case 3:
                setTitle(R.string.dc_praking_monitor_title);
                break;
            case 4:
                setTitle(R.string.dc_adas_title);
                // The null check lets layouts that never assign helpView skip the banner instead
                // of crashing.
                if (getDashCam().externalGpsModule() && null != helpView) {
                    helpView.setVisibility(View.VISIBLE);
                    helpInfoView.setText(R.string.dc_gps_adas_helper);
                    helpView.setOnClickListener(this::openAdasGpsHelper);
                }
                break;
            case 5:
                setTitle(R.string.dc_adas_alert_title);
                break;
            case 6:
                setTitle(R.string.dc_electronic_dog_title);
                if (getDashCam().externalGpsModule() && null != helpView) {
                    helpView.setVisibility(View.VISIBLE);
                    helpInfoView.setText(R.string.dc_gps_edog_helper);
                    helpView.setOnClickListener(this::openEdogGpsHelper);
                }
                break;
            case 7:
                setTitle(R.string.dc_electronic_dog_alert_title);
                break;
            case 8:
                setTitle(R.string.speed_water_mark_settings);
                break;
            case 9:
                setTitle(R.string.dc_park_enter_time_title);
                break;
        }
    }


    private void openAdasGpsHelper(View view) {
        // Both helpers open the same screen, and neither reads the clicked view; the parameter
        // only matches the OnClickListener signature.
        Intent intent = createDeviceIntent(GpsHelperActivity.class);
        startActivity(intent);
    }

    private void openEdogGpsHelper(View view) {
        Intent intent = createDeviceIntent(GpsHelperActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter after the base class has handled it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressedSupport() {
        // The refresh runs before the base back handling, while the activity is still active.
        presenter.refresh();
        super.onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the presenter refreshes on the first display and
        // on every return to this screen.
        presenter.onRefresh();
    }
}

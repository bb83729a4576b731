/*
 * Shows and edits a dash cam's emergency-video settings as a two-row list: an on/off switch and a
 * sensitivity picker. onCreate builds the RecyclerView first. initPresenter then loads the
 * sensitivity name and value arrays, finds the current sensitivity in hisiMenu and picks a
 * presenter by connectionType. Row taps go through handleMenu to the presenter. The presenter
 * answers through onEnableResult, onSensitivityResult or onModifyFailed, which update hisiMenu,
 * redraw the list and put the serialized menu in the activity result. names and values are
 * parallel, so one picked index gives both the label shown and the value sent to the device.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.present.GsensorPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.GsensorPresenter2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.GsensorListener;

import java.util.ArrayList;
import java.util.List;

public class GsensorActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;
    private Context context = this;
    /**
     * Display labels for the sensitivity choices; entry i pairs with values[i].
     */
    private String[] names;
    /**
     * Position of the current sensitivity in values. bindItem indexes names with it and the dialog
     * preselects it, so it must be a valid index whenever the list is drawn.
     */
    private int sensitivityIndex;
    private String[] values;
    private List<SettingMenu> menus = new ArrayList<>();
    private GsensorMenuAdapter adapter;
    private RecyclerView recyclerView;

    GsensorListener presenter;

    /**
     * Starts this screen for a result with request code 1, passing the serialized menu, the
     * connection type and the device id as extras.
     */
    public static void start(Activity activity, String deviceId, String menu, int connectionType) {
        Intent intent = new Intent(activity, GsensorActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    private void initPresenter() {

        names = getResources().getStringArray(R.array.three_item_gsensor_names);
        values = getResources().getStringArray(R.array.three_item_gsensor_values);
        // Searches values for hisiMenu's current sensitivity string to get its position.
        sensitivityIndex = DashCamUtils.indexOfString(values, hisiMenu.getEmergency_video_sens());


        // The connection type picks the presenter. One flag gets GsensorPresenter2, the other gets
        // GsensorPresenter bound to the BLE device for deviceId, and any other type leaves
        // presenter null.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new GsensorPresenter2(this);
        }
        if(connectionType == DashCamConstants.VersionFlagTwoBis){
            presenter = new GsensorPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

        // Fills the list that initViews already handed to the adapter, so it runs after the
        // adapter exists.
        loadMenus();

    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_gsensor);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_gsensor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_gsensor_explain2);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GsensorMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes all of hisiMenu with fastjson into the "menu" extra and sets RESULT_OK, so the
     * caller gets the menu as it stands after the latest successful change.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }

    private class GsensorMenuAdapter extends SettingItemAdapter<SettingMenu> {

        public GsensorMenuAdapter() {
            super(menus);
        }

        private void onSwitchClick(SettingMenu menu, View v) {
            // which is -1 because the switch row has no choice; handleMenu ignores which for this
            // row.
            handleMenu(-1, menu);
        }

        private void onSensitivityPicked(SettingMenu menu, int which) {
            handleMenu(which, menu);
        }

        private void showSensitivityDialog(SettingMenu menu, View v) {
            // Opens a single-choice dialog over names with the current sensitivity preselected and
            // passes the picked index on to handleMenu. The cast needs this activity to be a
            // CustomActivity at runtime.
            DashCamUtils.showChoiceDialog((CustomActivity) context, getString(R.string.dc_sensitivity),
                    getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc),
                    sensitivityIndex, names,
                    (which) -> onSensitivityPicked(menu, which));

        }

        private void setSettingEnabled(SettingItemAdapter.ViewHolder holder, boolean enabled) {
            holder.findView(R.id.setting_ll).setEnabled(enabled);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(SettingItemAdapter.ViewHolder holder, SettingMenu menu, int position) {
            // Clears the explain text and the value label first, because row views are reused
            // between items and a row may keep text from another item.
            holder.setVisible(R.id.setting_explain, View.GONE)
                    .setText2(R.id.value, "");
            // Read on every bind, so a rebind after notifyDataSetChanged shows the latest switch
            // state.
            String switchValue = hisiMenu.getEmergency_video_enable();
            switch (menu) {
                case GSENSOR_TOTAL_SWITCH:
                    // The icon is open only for exactly "1"; any other value, null included, shows
                    // closed.
                    holder.setText2(R.id.name, getString(R.string.reocrd_emergency_video))
                            .setVisible(R.id.list_arrow, View.GONE)
                            .setVisible(R.id.btn_switch, View.VISIBLE)
                            .setImageRes(R.id.btn_switch, "1".equals(switchValue) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close)
                            .setOnClick(R.id.setting_ll, v -> onSwitchClick(menu, v));
                    break;
                case GSENSOR_COMMON_SENSITIVITY:
                    holder.setText2(R.id.name, getString(R.string.dc_sensitivity))
                            .setVisible(R.id.list_arrow, View.VISIBLE)
                            .setVisible(R.id.btn_switch, View.GONE)
                            .setText2(R.id.value, names[sensitivityIndex])
                            .setOnClick(R.id.setting_ll, v -> showSensitivityDialog(menu, v));
                    // The sensitivity row is enabled or disabled by DashCamUtils.isEnabledValue
                    // applied to the switch value.
                    setSettingEnabled(holder, DashCamUtils.isEnabledValue(switchValue));
                    break;
                default:
            }

        }

    }

    /**
     * Shows the progress dialog, then sends one change to the presenter; the matching result
     * callback updates the local state later.
     */
    private void handleMenu(int which, SettingMenu menu) {
        showProgressDialog();
        String switchValue = hisiMenu.getEmergency_video_enable();
        switch (menu) {
            case GSENSOR_TOTAL_SWITCH:
                // Toggles from the stored value: "0" sends "1", while "1", null or any other value
                // sends "0".
                presenter.setEmergencyVideoEnable("0".equals(switchValue) ? "1" : "0");
                break;
            case GSENSOR_COMMON_SENSITIVITY:
                // which indexes values, so picking entry i sends values[i]; for example, picking
                // the second label sends values[1].
                presenter.setEmergencyVideoSens(values[which]);
                break;
            default:
        }

    }


    public void loadMenus() {

        menus.clear();

        menus.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        menus.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_gsensor_title);
        // initViews must run before initPresenter, because loadMenus fills the adapter's list and
        // the result callbacks use adapter.
        initViews();
        initPresenter();
    }


    /**
     * Hides the progress dialog and shows a failure message, leaving hisiMenu and the list
     * unchanged.
     */
    public void onModifyFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * On success it stores the value in hisiMenu, asks for a full rebind, recomputes
     * sensitivityIndex from values, confirms, and refreshes the activity result. On failure it
     * only shows a message.
     */
    public void onSensitivityResult(Boolean enabled, String value) {
        if (enabled) {
            hisiMenu.setEmergency_video_sens(value);
            adapter.notifyDataSetChanged();
            sensitivityIndex = DashCamUtils.indexOfString(values, value);
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * Follows the same pattern for the switch value. At the next bind this value sets both the
     * switch icon and whether the sensitivity row is enabled.
     */
    public void onEnableResult(Boolean enabled, String value)
    {
        if (enabled) {
            hisiMenu.setEmergency_video_enable(value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

}

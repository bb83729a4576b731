/*
 * Shows and edits a dash cam's parking collision settings as three rows: a detection switch, a
 * sensitivity picker and a crash-response picker. onCreate builds the list first. initPresenter
 * then loads two parallel name/value array pairs, finds the current sensitivity and response in
 * hisiMenu and picks a presenter by connectionType. Row taps reach handleMenu, which sends one
 * change to the presenter. The presenter answers through onDetectionEnableResult,
 * onSensitivityResult, onResponseResult or onModifyFailed, which update hisiMenu, redraw the list
 * and put the serialized menu in the activity result. For the switch, the two connection types use
 * different presenter calls.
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
import com.mibetro.dashcam.ui.activity.menusetting.present.ParkCollisionPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingParkPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ParkPresenterApi;

import java.util.ArrayList;
import java.util.List;

public class ParkActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;
    private Context context = this;
    /**
     * Sensitivity labels; entry i pairs with sensitivityValues[i].
     */
    private String[] sensitivityNames;
    private String[] sensitivityValues;
    /**
     * Crash-response labels; entry i pairs with responseValues[i].
     */
    private String[] responseNames;
    private String[] responseValues;
    /**
     * Current positions in the two value arrays. bindItem indexes the name arrays with them and
     * the dialogs preselect them, so each must be a valid index whenever the list is drawn.
     */
    private int sensitivityIndex;
    private int responseIndex;
    private List<SettingMenu> menus = new ArrayList<>();
    private ParkMenuAdapter adapter;
    private RecyclerView recyclerView;

    ParkPresenterApi presenter;

    /**
     * Starts this screen for a result with request code 1, passing the serialized menu, the
     * connection type and the device id as extras.
     */
    public static void start(Activity activity, String deviceId, String menu, int connectionType) {
        Intent intent = new Intent(activity, ParkActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    private void initPresenter() {

        sensitivityNames = getResources().getStringArray(R.array.parking_dr2200_threshold_names);
        sensitivityValues = getResources().getStringArray(R.array.dr2200_hisi_parking_threshold_values);
        responseNames = getResources().getStringArray(R.array.parking_crash_response_names);
        responseValues = getResources().getStringArray(R.array.parking_crash_response_values);
        // Both indices come from searching the value arrays for hisiMenu's current strings.
        sensitivityIndex = DashCamUtils.indexOfString(sensitivityValues, hisiMenu.getCollision_detection_sens());
        responseIndex = DashCamUtils.indexOfString(responseValues, hisiMenu.getCollision_response_strategy());


        // The connection type picks the presenter. One flag gets SettingParkPresenter, the other
        // gets ParkCollisionPresenter bound to the BLE device for deviceId, and any other type
        // leaves presenter null.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new SettingParkPresenter(this);
        }

        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new ParkCollisionPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

        // Fills the list already handed to the adapter in initViews; the order of adds is the
        // order of rows.
        loadMenus();

    }

    private void initViews() {
        setTitle(R.string.dc_detect_crash_title);
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_set_detect_crash);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_dr2200_parkmonitor_explain);
        // The bottom description is made visible explicitly before its text is set.
        TextView bottom = findViewById(R.id.setting_desc);
        bottom.setVisibility(View.VISIBLE);
        bottom.setText(R.string.dc_dr2200_parkmonitor_bottom);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ParkMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes all of hisiMenu into the "menu" extra with RESULT_OK, so the caller gets the menu
     * as it stands after the latest successful change.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }

    private class ParkMenuAdapter extends SettingItemAdapter<SettingMenu> {

        public ParkMenuAdapter() {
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
            // Single-choice dialog over sensitivityNames with the current entry preselected; the
            // picked index goes to handleMenu.
            DashCamUtils.showChoiceDialog(
                    ParkActivity.this, getString(R.string.dc_sensitivity),
                    getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc),
                    sensitivityIndex, sensitivityNames,
                    (which) -> onSensitivityPicked(menu, which));
        }

        private void onResponsePicked(SettingMenu menu, int which) {
            handleMenu(which, menu);
        }

        private void showResponseDialog(SettingMenu menu, View v) {
            // Single-choice dialog over responseNames with the current entry preselected;
            // handleMenu maps the picked index through responseValues.
            DashCamUtils.showChoiceDialog(
                    ParkActivity.this, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_title),
                    getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                    responseIndex, responseNames,
                    (which) -> onResponsePicked(menu, which));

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
            // between items.
            holder.setVisible(R.id.setting_explain, View.GONE)
                    .setText2(R.id.value, "");
            // Read on every bind. This one detection value drives the switch icon and whether both
            // picker rows are enabled.
            String switchValue = hisiMenu.getCollision_detection_enable();
            switch (menu) {
                case PARK_MONITOR_TOTAL_SWITCH:
                    holder.setText2(R.id.name, getString(R.string.dc_setting_park_monitor_threshold_title))
                            .setVisible(R.id.list_arrow, View.GONE)
                            .setVisible(R.id.btn_switch, View.VISIBLE)
                            .setImageRes(R.id.btn_switch, "1".equals(switchValue) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close)
                            .setOnClick(R.id.setting_ll, v -> onSwitchClick(menu, v));
                    break;
                case PARK_MONITOR_THRESHOLD:
                    holder.setText2(R.id.name, getString(R.string.dc_sensitivity))
                            .setVisible(R.id.list_arrow, View.VISIBLE)
                            .setVisible(R.id.btn_switch, View.GONE)
                            .setText2(R.id.value, sensitivityNames[sensitivityIndex])
                            .setOnClick(R.id.setting_ll, v -> showSensitivityDialog(menu, v));
                    // Enabled or disabled by DashCamUtils.isEnabledValue applied to the detection
                    // switch value.
                    setSettingEnabled(holder, DashCamUtils.isEnabledValue(switchValue));
                    break;
                case CRASH_RESPONSE_STRATEGY:
                    holder.setText2(R.id.name, getString(R.string.dc_setting_park_monitor_crash_title))
                            .setVisible(R.id.list_arrow, View.VISIBLE)
                            .setVisible(R.id.btn_switch, View.GONE)
                            .setText2(R.id.value, responseNames[responseIndex])
                            .setOnClick(R.id.setting_ll, v -> showResponseDialog(menu, v));
                    // Follows the same switch value as the threshold row, so both pickers change
                    // state together.
                    setSettingEnabled(holder, DashCamUtils.isEnabledValue(switchValue));
                    break;
                default:
            }

        }

    }

    private void handleMenu(int which, SettingMenu menu) {
        // Shows the progress dialog before sending; the result callbacks handle the outcome.
        showProgressDialog();
        switch (menu) {
            case PARK_MONITOR_TOTAL_SWITCH:
                String switchValue = hisiMenu.getCollision_detection_enable();
                // With the first flag, a stored "0" turns detection on through
                // enableCollisionDetection, which takes no value. Any other stored value, null
                // included, sends "0".
                if (connectionType == DashCamConstants.VersionFlagOneBis) {

                    if ("0".equals(switchValue)) {
                        presenter.enableCollisionDetection();
                    } else {
                        presenter.setCollisionDetectionEnable("0");
                    }
                }

                // With the second flag the value toggles: "0" sends "1", and anything else sends
                // "0".
                if (connectionType == DashCamConstants.VersionFlagTwoBis) {
                    presenter.setCollisionDetectionEnable("0".equals(switchValue) ? "1" : "0");
                }

                break;
            case PARK_MONITOR_THRESHOLD:
                // which indexes sensitivityValues; picking the first label sends
                // sensitivityValues[0].
                presenter.setCollisionDetectionSens(sensitivityValues[which]);
                break;
            case CRASH_RESPONSE_STRATEGY:
                // which indexes responseValues in the same way.
                presenter.setCollisionResponseStrategy(responseValues[which]);
                break;
            default:
        }

    }


    public void loadMenus() {

        menus.clear();

        menus.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
        menus.add(SettingMenu.CRASH_RESPONSE_STRATEGY);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        // initViews must run first so that adapter exists when initPresenter fills the list and
        // when the result callbacks redraw it.
        initViews();
        initPresenter();
    }


    /**
     * Shows a modal parking-monitor failure message with a single acknowledge button that has a
     * null listener.
     */
    public void showFailDialog() {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(getString(R.string.dc_park_monitor_fail));
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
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
     * On success it stores the new detection value, asks for a rebind so the icon and the enabled
     * state of both pickers update, confirms, and refreshes the activity result.
     */
    public void onDetectionEnableResult(Boolean enabled, String value) {
        if (enabled) {
            hisiMenu.setCollision_detection_enable(value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * Hides the progress dialog first. On success it updates hisiMenu and sensitivityIndex before
     * asking for a rebind, so the new label is the one drawn.
     */
    public void onSensitivityResult(Boolean enabled, String value) {
        hideProgressDialog();
        if (enabled) {
            hisiMenu.setCollision_detection_sens(value);
            sensitivityIndex = DashCamUtils.indexOfString(sensitivityValues, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * On success it stores the strategy, recomputes responseIndex from responseValues, asks for a
     * rebind, confirms, and refreshes the activity result.
     */
    public void onResponseResult(Boolean enabled, String value) {
        if (enabled) {
            hisiMenu.setCollision_response_strategy(value);
            responseIndex = DashCamUtils.indexOfString(responseValues, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }
}

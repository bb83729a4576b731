/*
 * Edits a dash cam's mute switch and volume level through a two-row list. onCreate sets up the
 * header and adapter, then initData loads the level name and value arrays, finds the current level
 * in the inherited hisiMenu, picks a VolumeSettingController by connection type and fills the
 * rows. Taps go through applyMenuChange, which shows a progress dialog and calls the controller.
 * The controller's callbacks update hisiMenu, refresh the list and put the serialized menu into
 * the activity result. The level row is dimmed and disabled whenever DashCamUtils.isEnabledValue
 * accepts the mute value.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.present.VolumePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.VolumePresenter2;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.VolumeSettingController;

public class VolumeActivity extends BleSettingActivity {

    VolumeSettingController volumeController;


    private static final int REQUEST_CODE = 1;

    private RecyclerView recyclerView;
    private List<SettingMenu> menuItems = new ArrayList<>();
    private VolumeAdapter adapter;
    /**
     * Parallel arrays: volumeNames[i] is the label shown for the device value volumeValues[i].
     */
    private String[] volumeNames, volumeValues;
    /**
     * Position of the current level in volumeValues; it preselects the choice dialog and picks the
     * label shown on the level row.
     */
    private int volumeIndex;

    /**
     * Captures the activity itself as the Context the adapter uses to load row backgrounds.
     */
    private Context context = this;

    public static void start(Activity activity, String deviceId, String menu, int connectionType) {

        Intent intent = new Intent(activity, VolumeActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common_clone);
        setTitleBarColors(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        setTitle(R.string.dc_setting_volume_title);

        // initViews creates the adapter first, and initData then fills menuItems, the list that
        // was handed to that adapter.
        initViews();
        initData();
    }


    private void initData() {

        volumeNames = getResources().getStringArray(R.array.three_volume_names);
        volumeValues = getResources().getStringArray(R.array.three_volume_values);
        // Needs hisiMenu to be set already; the resulting index is read from volumeNames when the
        // level row binds.
        volumeIndex = DashCamUtils.indexOfString(volumeValues, hisiMenu.getVolume_level());

        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            volumeController =new VolumePresenter2(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            // 这里需要从数据库拿到完整的设备信息
            volumeController =new VolumePresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

        loadMenuItems();
    }

    private void initViews() {
        ImageView mIv = findViewById(R.id.setting_top_iv);
        mIv.setImageResource(R.mipmap.dc_ic_turnonoff_tip);
        TextView mTv = findViewById(R.id.setting_top_tv);
        mTv.setText(R.string.dc_setting_volume_explain);

        TextView tv = findViewById(R.id.setting_desc);
        tv.setText(R.string.dc_setting_volume_explain2);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VolumeAdapter();
        recyclerView.setAdapter(adapter);
    }


    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }


    /**
     * checkedItem matters only for VOLUME_SENS, and the switch path passes -1. The mute toggle
     * sends "1" when the current value is "0" and "0" otherwise, so "0" becomes "1" and "1"
     * becomes "0".
     */
    private void applyMenuChange(int checkedItem, SettingMenu menu) {
        showProgressDialog();
        String value = hisiMenu.getVolum_mute_enable();
        switch (menu) {
            case VOLUME_SWITCH:
                volumeController.setMuteEnable("0".equals(value) ? "1" : "0");
                break;
            case VOLUME_SENS:
                volumeController.setVolumeLevel(volumeValues[checkedItem]);
        }
    }

    private class VolumeAdapter extends SettingItemAdapter<SettingMenu> {

        public VolumeAdapter() {
            super(menuItems);
        }

        private void onSwitchClick(SettingMenu menuItem, View view) {
            applyMenuChange(-1, menuItem);
        }

        private void onVolumeSelected(SettingMenu menuItem, int checkedItem) {
            applyMenuChange(checkedItem, menuItem);
        }

        private void onVolumeClick(SettingMenu menuItem, View view) {
            // Opens a single-choice dialog preselected at volumeIndex. The picked index is mapped
            // through volumeValues in applyMenuChange, and volumeIndex itself changes only after
            // the device confirms.
            DashCamUtils.showChoiceDialogNoMessage(VolumeActivity.this, getString(R.string.dc_volume_title), volumeIndex, volumeNames, checkedItem -> {
                onVolumeSelected(menuItem, checkedItem);
            });
        }

        /**
         * Enables or disables the whole row container and sets its alpha to 1 or 0.5 to match.
         */
        private void setItemEnabled(ViewHolder holder, boolean enabled) {
            holder.findView(R.id.setting_ll).setEnabled(enabled);
            holder.findView(R.id.setting_ll).setAlpha(enabled ? 1 : 0.5f);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(ViewHolder holder, SettingMenu item, int position) {
            // The mute value is read once and drives both the switch image and whether the level
            // row is enabled.
            String key = VolumeActivity.this.hisiMenu.getVolum_mute_enable();
            holder.setVisible(R.id.setting_explain, View.GONE);
            holder.setVisible(R.id.divide, View.GONE);
            holder.setText2(R.id.value, "");
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_white_radius_round_8dp));

            switch (item) {
                case VOLUME_SWITCH:
                    // Margins are set for each row because both rows share one layout and a
                    // recycled view keeps its last margin: 0 for the switch row, 12dp for the
                    // level row.
                    RecyclerView.LayoutParams switchParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    switchParams.topMargin = 0;
                    holder.itemView.setLayoutParams(switchParams);
                    // Resets the enabled state that a recycled level-row view may have carried.
                    setItemEnabled(holder, true);
                    // The switch shows on only for the mute value "1".
                    holder.setText2(R.id.name, getString(R.string.dc_setting_volume_silence_title))
                            .setVisible(R.id.list_arrow, View.GONE)
                            .setVisible(R.id.btn_switch, View.VISIBLE)
                            .setImageRes(R.id.btn_switch, "1".equals(key) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close)
                            .setOnClick(R.id.setting_ll, v -> onSwitchClick(item, v));
                    break;
                case VOLUME_SENS:
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.topMargin = DashCamUtils.dpToPx(12.0F);
                    holder.itemView.setLayoutParams(layoutParams);
                    holder.setText2(R.id.name, getString(R.string.dc_volume_title))
                            .setVisible(R.id.list_arrow, View.VISIBLE)
                            .setVisible(R.id.btn_switch, View.GONE)
                            .setText2(R.id.value, volumeNames[volumeIndex])
                            .setOnClick(R.id.setting_ll, v -> onVolumeClick(item, v));
                    // Dims and disables the level row while DashCamUtils.isEnabledValue accepts
                    // the mute value.
                    boolean levelEnabled = !DashCamUtils.isEnabledValue(key);
                    setItemEnabled(holder, levelEnabled);
                    break;
            }
        }
    }

    public void onModifyFail() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * On success, message is stored as the new level and volumeIndex is recomputed from it. The
     * refresh is requested before the index changes, but rows rebind on the next layout pass, by
     * which time the index is current.
     */
    public void onVolumeLevelResult(Boolean result, String message) {
        if (result) {
            hisiMenu.setVolume_level(message);
            adapter.notifyDataSetChanged();
            volumeIndex = DashCamUtils.indexOfString(volumeValues, message);
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * Stores the new mute value; the refresh rebinds both rows, so the level row's enabled state
     * follows the new value.
     */
    public void onMuteResult(Boolean result, String message) {
        if (result) {
            hisiMenu.setVolum_mute_enable(message);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }


    /**
     * Clears first so repeated calls leave exactly the mute row followed by the level row.
     */
    public void loadMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.VOLUME_SWITCH);
        menuItems.add(SettingMenu.VOLUME_SENS);

    }
}

/*
 * Shows two Wi-Fi rows for a dash cam, one that turns Wi-Fi on at boot and one that changes the
 * Wi-Fi password, and sends changes to a controller chosen by connection type. onCreate reads the
 * menu string, builds the header and the list, then fills menuItems and picks the controller. The
 * inner adapter binds each row from the inherited hisiMenu state. A switch tap shows a progress
 * dialog and asks the controller to flip the boot flag. The controller answers through
 * onWifiBootResult or onModifyFail, which hide the dialog and, on success, update hisiMenu,
 * refresh the list and set the serialized menu as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingWifiPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingWifiPresenter2;

import java.util.ArrayList;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.WifiSettingController;

public class SettingWifiActivity extends BleSettingActivity {

    /**
     * Set in initMenuItems from connectionType and left null when neither version flag matches;
     * only the boot-switch click uses it.
     */
    WifiSettingController wifiController;


    private static final int REQUEST_CODE = 1;

    /**
     * Key for the menu string in both the starting intent and saved state; menuValue is passed on
     * unchanged to ChangePwdActivity.
     */
    public static final String EXTRA_MENU3 = "menu";

    private String menuValue;
    private RecyclerView recyclerView;
    private List<SettingMenu> menuItems = new ArrayList<>();
    private WifiSettingAdapter adapter;


    /**
     * Puts the menu string, connection type and device id in the extras and starts for result with
     * REQUEST_CODE, so the caller receives the intent that returnResult sets.
     */
    public static void start(Activity activity, String deviceId, String menu, int connectionType) {

        Intent intent = new Intent(activity, SettingWifiActivity.class);
        intent.putExtra(EXTRA_MENU3, menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_new_wifi_setting);

        // After recreation the menu string comes from saved state and defaults to empty; on first
        // launch it comes from the intent and may be null.
        if (savedInstanceState != null) {
            menuValue = savedInstanceState.getString(EXTRA_MENU3, "");
        } else {
            menuValue = getIntent().getStringExtra(EXTRA_MENU3);
        }

        // initMenuItems runs after the adapter is attached, and both rows still appear because the
        // adapter reads menuItems when the list first lays out.
        initViews();
        initMenuItems();

    }


    private void initViews() {
        ImageView mIv = findViewById(R.id.setting_top_iv);
        mIv.setImageResource(R.mipmap.dc_ic_setting_wifi);
        TextView mTv = findViewById(R.id.setting_top_tv);
        // The header text includes the SSID of the device returned by the inherited getDevice().
        mTv.setText(getString(R.string.dc_setting_wifi_name, getDevice().getSsid()));

        TextView tv = findViewById(R.id.setting_desc);
        tv.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WifiSettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initMenuItems() {
        // Clearing first keeps the list at exactly two rows if this method runs again.
        menuItems.clear();
        menuItems.add(SettingMenu.WIFI_SETTING);
        menuItems.add(SettingMenu.SET_WIFI_PASSPORT);

        // Version flag one uses SettingWifiPresenter. Version flag two uses SettingWifiPresenter2,
        // built from the device that getOrUpdateDevice returns for this id and its database
        // record.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            wifiController = new SettingWifiPresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            // 这里需要从数据库拿到完整的设备信息
            wifiController =new SettingWifiPresenter2(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }



    }

    /**
     * Reads menuItems of the enclosing activity and uses a single row type, so bindView sets each
     * row's whole appearance.
     */
    public class WifiSettingAdapter extends RecyclerView.Adapter<WifiSettingAdapter.WifiSettingViewHolder> {

        public class WifiSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView, explainView;

            View arrowView, dividerView, containerView;
            ImageView switchView;

            public WifiSettingViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                explainView = itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = itemView.findViewById(R.id.btn_switch);


                dividerView = itemView.findViewById(R.id.divide);
                containerView = itemView.findViewById(R.id.setting_ll);
            }


            /**
             * Each case sets visibility, text and the click listener explicitly, because a
             * recycled holder keeps whatever the row before it set.
             */
            public void bindView(int position) {

                SettingMenu item = menuItems.get(position);

                explainView.setVisibility(View.VISIBLE);
                switch (item) {
                    case WIFI_SETTING:
                        nameView.setText(R.string.dc_setting_wifi_open_auto);
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        explainView.setText(R.string.dc_setting_wifi_explain1);
                        valueView.setText("");


                        // The switch is clickable only when the boot flag is known. "1" shows it
                        // on and any other non-empty value shows it off. With no flag the switch
                        // shows off and the listener is removed, so taps do nothing.
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                            switchView.setImageResource("1".equals(hisiMenu.getWifibootenable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                            containerView.setOnClickListener(this);

                        } else {
                            switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                            containerView.setOnClickListener(null);
                        }
                        break;
                    case SET_WIFI_PASSPORT:
                        nameView.setText(R.string.dc_setting_update_wifi_pwd);
                        switchView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_setting_wifi_explain2);
                        valueView.setText("");

                        // The password row becomes clickable only once hisiMenu is loaded.
                        if (hisiMenu != null) {
                            containerView.setOnClickListener(this);
                        } else {
                            containerView.setOnClickListener(null);
                        }
                        break;
                }

                // Hides the divider under the last row; with two rows, only position 1 has no
                // divider.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {

                // Looks up the row from the holder's current adapter position, so the click
                // follows later changes to the list.
                SettingMenu item = menuItems.get(getAbsoluteAdapterPosition());

                switch (item) {
                    case SET_WIFI_PASSPORT:
                        ChangePwdActivity.start(SettingWifiActivity.this, getCurrentDeviceId(), menuValue, connectionType);

                        break;
                    case WIFI_SETTING:
                        // The flag is checked again at click time. A flag of "1" sends "0", and
                        // any other non-empty flag sends "1". The progress dialog stays up until
                        // onWifiBootResult or onModifyFail hides it.
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                            showProgressDialog();
                            String value = "1".equals(hisiMenu.getWifibootenable()) ? "0" : "1";
                            wifiController.setWifiBootEnable(value);
                        }
                        break;

                }

            }
        }

        @Override
        public WifiSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            return new WifiSettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(WifiSettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Returns zero when the list is null instead of failing.
            return menuItems == null ? 0 : menuItems.size();
        }
    }

    /**
     * Sets the whole hisiMenu as JSON under the menu key without finishing, so the caller gets it
     * when this activity finishes.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU3, JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }

    public void onModifyFail() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * On success, message is stored as the new flag, so it must be the value that was sent (for
     * example "0" after switching off). The list is then redrawn and the result set. On failure
     * the old flag is kept.
     */
    public void onWifiBootResult(Boolean result, String message) {
        hideProgressDialog();
        if (result) {
            hisiMenu.setWifibootenable(message);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }


}

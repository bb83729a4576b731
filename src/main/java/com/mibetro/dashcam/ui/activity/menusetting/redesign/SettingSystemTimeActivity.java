/*
 * Shows the device clock under the time-correction item and lets the user push the phone's current
 * time to the device. On two plugin models it can also toggle GPS time and network time. onCreate
 * parses the device attribute JSON, builds the views from it and from hisiMenu, and then picks a
 * presenter by connectionType. A click shows a progress dialog and goes to the presenter, routed
 * by the view's tag. The public result methods hide the dialog, store the confirmed value in
 * hisiMenu or deviceAttr, redraw, and put both back as JSON in the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.SystemTimePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SystemTimePresenter2;
import com.mibetro.dashcam.ui.helper.TimeTextHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.mibetro.dashcam.ui.activity.menusetting.contract.SystemTimeListener;

/**
 * 系统时间显示在设置项下面，点同步时间的图标直接同步手机时间。
 */
public class SettingSystemTimeActivity extends BleSettingActivity implements View.OnClickListener {
    /**
     * Request code that start passes to startActivityForResult, so the caller can match the reply.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Key for the device attribute JSON in the launch intent and in saved state; sendResult writes
     * the updated object back under the same key.
     */
    public static final String DEVICE_ATTR_KEY = "deviceAttr";
    private RelativeLayout correctTimeItem, gpsTimeItem, internetTimeItem;
    private TextView correctTimeNameView;
    private ImageView gpsSwitch, internetSwitch;
    private TextView correctTimeValue;
    private TimeTextHelper syncHelper;
    private HisiDeviceAttr deviceAttr;
    /**
     * Chosen in initPresenter from connectionType; every click in onClick is sent through it.
     */
    SystemTimeListener presenter;


    /**
     * deviceAttr and menu travel as JSON strings; onCreate reads deviceAttr back under
     * DEVICE_ATTR_KEY.
     */
    public static void start(Activity activity,String deviceId, String menu,String deviceAttr,int conectionType) {
        Intent starter = new Intent(activity, SettingSystemTimeActivity.class);
        starter.putExtra("menu", menu);
        starter.putExtra(DEVICE_ATTR_KEY, deviceAttr);
        starter.putExtra("con_type", conectionType);
        starter.putExtra("deviceId", deviceId);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }


    private void initPresenter() {
        // The VersionFlagTwoBis presenter gets the BLE device for deviceId, refreshed from the
        // record stored in the device database.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new SystemTimePresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new SystemTimePresenter2(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_system_time);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_system_time_explain);
        correctTimeItem = findViewById(R.id.set_menu_time_correct_include);
        gpsTimeItem = findViewById(R.id.set_menu_gps_time_include);
        internetTimeItem = findViewById(R.id.set_menu_internet_time_include);
        // GPS and internet rows appear only on the special models, with the divider removed under
        // the last row. Other models keep a single row, so that row's divider is hidden and the
        // header shows the correction explanation instead.
        if (isSpecialModel()) {
            gpsTimeItem.setVisibility(View.VISIBLE);
            internetTimeItem.setVisibility(View.VISIBLE);
            internetTimeItem.findViewById(R.id.divide).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_correct_system_time_explain);
        }
        if (!isSpecialModel()) {
            correctTimeItem.findViewById(R.id.divide).setVisibility(View.GONE);
        }

        correctTimeValue = (TextView) correctTimeItem.findViewById(R.id.value);
        gpsSwitch = (ImageView) gpsTimeItem.findViewById(R.id.btn_switch);
        internetSwitch = (ImageView) internetTimeItem.findViewById(R.id.btn_switch);

        ((TextView) correctTimeItem.findViewById(R.id.name)).setText(R.string.dc_setting_correct_system_time);
        ((TextView) gpsTimeItem.findViewById(R.id.name)).setText(R.string.dc_setting_get_gps_system_time);
        ((TextView) internetTimeItem.findViewById(R.id.name)).setText(R.string.dc_setting_keep_internet_time);

        TextView tv1 = correctTimeItem.findViewById(R.id.setting_explain);
        TextView tv2 = gpsTimeItem.findViewById(R.id.setting_explain);
        TextView tv3 = internetTimeItem.findViewById(R.id.setting_explain);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);

        tv1.setText(R.string.dc_setting_correct_system_time_explain);
        tv2.setText(R.string.dc_setting_get_gps_time_explain);
        tv3.setText(R.string.dc_setting_keep_internet_time_explain);

        correctTimeItem.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        View syncIvTimeCorrect = correctTimeItem.findViewById(R.id.syn_iv);
        syncIvTimeCorrect.setVisibility(View.VISIBLE);
        // The tag is the switch key in onClick: 1 means sync time, 2 toggles GPS time (set below),
        // 3 toggles network time.
        syncIvTimeCorrect.setTag(1);
        syncIvTimeCorrect.setOnClickListener(this);
        correctTimeValue.setText("");
        correctTimeNameView = (TextView) correctTimeItem.findViewById(R.id.below_name_tv);
        correctTimeNameView.setVisibility(View.VISIBLE);
        syncHelper = new TimeTextHelper();
        // Fills the name line from deviceAttr and hisiMenu; onSystimeResult calls it again after a
        // successful sync.
        syncHelper.bindDate(deviceAttr, hisiMenu, null, correctTimeNameView, null);
        gpsTimeItem.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        internetTimeItem.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        View settingLayoutTimeCorrect = correctTimeItem.findViewById(R.id.setting_ll);
        View settingLayoutGps = gpsTimeItem.findViewById(R.id.setting_ll);
        settingLayoutGps.setTag(2);
        View settingLayoutNetwork = internetTimeItem.findViewById(R.id.setting_ll);
        settingLayoutNetwork.setTag(3);
        internetTimeItem.findViewById(R.id.divide).setVisibility(View.GONE);
        ((TextView) gpsTimeItem.findViewById(R.id.value)).setText("");
        ((TextView) internetTimeItem.findViewById(R.id.value)).setText("");
        gpsSwitch.setVisibility(View.VISIBLE);
        internetSwitch.setVisibility(View.VISIBLE);
        // An empty device value draws a closed switch and removes the click listener, so that
        // option cannot be toggled. "1" draws an open switch and any other non-empty value a
        // closed one, and both can be clicked. With a null hisiMenu neither row gets a listener.
        if (hisiMenu != null) {
            if (!TextUtils.isEmpty(hisiMenu.getGpstime_enable())) {
                gpsSwitch.setImageResource("1".equals(hisiMenu.getGpstime_enable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                settingLayoutGps.setOnClickListener(this);
            } else {
                gpsSwitch.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                settingLayoutGps.setOnClickListener(null);
            }
            if (!TextUtils.isEmpty(hisiMenu.getNetworktime_enable())) {
                internetSwitch.setImageResource("1".equals(hisiMenu.getNetworktime_enable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                settingLayoutNetwork.setOnClickListener(this);
            } else {
                internetSwitch.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                settingLayoutNetwork.setOnClickListener(null);
            }
        }
    }

    /**
     * True only when the plugin name equals one of the two names below.
     */
    private boolean isSpecialModel() {
        if ("Mai1500HisiDashCam".equals(getPluginName()) || "Mai2200HisiDashCam".equals(getPluginName())) {
            return true;
        }
        return false;
    }

    /**
     * Builds the 14-digit timestamp (4-digit year, then two digits each for month, day, 24-hour
     * hour, minute and second) that is sent to the device for a sync.
     */
    SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public void onClick(View v) {
        // Tags come from initViews. The progress dialog is shown before dispatch, and each result
        // method hides it.
        int tag = (int) v.getTag();
        showProgressDialog();
        switch (tag) {
            case 1: {
                presenter.syncSystemTime(compactFormat
                        .format(Calendar.getInstance().getTime()));
                break;
            }
            case 2: {
                // Requests the opposite of the current state: "1" becomes "0", and anything else,
                // null included, becomes "1". hisiMenu is only updated once onGpsTimeResult
                // reports success.
                String dst = "0";
                if (!"1".equals(hisiMenu.getGpstime_enable())) {
                    dst = "1";
                }
                presenter.setGpsTimeEnable(dst);
                break;
            }
            case 3: {
                String dst = "0";
                if (!"1".equals(hisiMenu.getNetworktime_enable())) {
                    dst = "1";
                }
                presenter.setNetworkTimeEnable(dst);
                break;
            }
        }
    }

    /**
     * Called after each successful change. The result is overwritten each time, so the caller
     * receives the latest menu and attributes.
     */
    private void sendResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        data.putExtra(DEVICE_ATTR_KEY, JSON.toJSONString(deviceAttr));
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * 修改失败
     */
    public void onModifyFail() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * Storing the confirmed value in hisiMenu matters because onClick reads it to compute the next
     * toggle. On failure both the state and the switch image stay unchanged.
     */
    public void onGpsTimeResult(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            hisiMenu.setGpstime_enable(value);
            gpsSwitch.setImageResource("1".equals(value) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
            sendResult();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    public void onNetworkTimeResult(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            hisiMenu.setNetworktime_enable(value);
            internetSwitch.setImageResource("1".equals(value) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
            sendResult();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * The same timestamp goes into hisiMenu's systime and deviceAttr's devts, each guarded against
     * null, before the name line is rebound from them.
     */
    public void onSystimeResult(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            if (hisiMenu != null) {
                hisiMenu.setSystime(value);
            }
            if (deviceAttr != null) {
                deviceAttr.setDevts(value);
            }
            syncHelper.bindDate(deviceAttr, hisiMenu, null, correctTimeNameView, null);
            sendResult();
            showSnack(getString(R.string.dc_already_correct_time));
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, and a missing key gives "". deviceAttr stays
        // null when the string is empty. It must be parsed before initViews, because bindDate
        // reads it there.
        String DeviceAttr;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system_time);
        setTitle(R.string.dc_setting_system_time);
        if (savedInstanceState != null) {
            DeviceAttr = savedInstanceState.getString(DEVICE_ATTR_KEY, "");
        } else {
            DeviceAttr = getIntent().getStringExtra(DEVICE_ATTR_KEY);
        }
        if (!TextUtils.isEmpty(DeviceAttr)) {
            deviceAttr = JSON.parseObject(DeviceAttr, HisiDeviceAttr.class);
        }
        initViews();
        initPresenter();
    }
}

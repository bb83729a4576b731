/*
 * Drives the control screen of a battery device with AC and DC outputs, a light and charging
 * inputs, talking to it over BLE with protobuf StationMessage frames whose type is always 2 and
 * whose status field selects the request or reply. Once connected, it asks for a full status,
 * starts a one-second polling timer and sends one-off queries for settings, flags, charge mode,
 * commands and device info. Notifications registered in onResume are parsed and passed to
 * onStationResponse, which switches on the status code and updates views and the cached settings
 * fields. User actions (power, light, brightness, quick charge, AC/DC countdowns) send a command,
 * update the views at once and stamp lastCommandTime, and full status reports arriving within 1.5
 * s of that are dropped so they can't undo the update. The settings values gathered from replies
 * are handed to SettingActivity when the more button is tapped.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import callback.Consumer;
import com.mibetro.powerstation.ble.BleConstants;
import callback.ResponseCallback2;
import app.helper.PowerStationHelper;

import com.alibaba.fastjson.JSON;
import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.event.EventParam;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ReportDeviceStatistics;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DeviceStatistics;
import com.mibetro.powerstation.protobuf.nano.NanoMessages;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2;
import com.mibetro.powerstation.ui.view.ListDialog;
import com.mibetro.powerstation.widget.OptionItemView;
import com.king.view.circleprogressview.CircleProgressView;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the shared click listener for the option rows, the issue banner and the more button;
 * onClick routes by view id. Other handlers such as openDevice, clickLight and back take a View
 * and are public so they can be bound from the layout.
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String LOG_TAG = "MainActivity";
    private TextView powerStatusText;
    private OptionItemView dcOption, acOption;
    private TextView lightView;
    private OptionItemView quickOption;
    private View deviceIssueView;

    private TextView dcNumText;
    private TextView dcUnitText;
    private TextView acNumText;
    private TextView acUnitText;

    private TextView acChangerNum;
    private TextView acChangerUnit;
    private TextView acChangerText;
    private TextView carChangerText;
    private TextView carChangerNum;
    private TextView carChangerUnit;
    private TextView carDisconnectText;
    private TextView acDisconnectText;
    private View changerView;
    private TextView totalBatteryText, totalBatteryUnit, totalBatteryTime;
    private ImageView chargingImage;
    private SeekBar batterySeekBar;
    private CircleProgressView batteryProgress;
    /**
     * Stamped by every command sender except sendInitialQueries and requestStatus. A status-1
     * report arriving 1500 ms or less after it is ignored, so a report the device built before
     * handling the command can't flip the controls back.
     */
    private long lastCommandTime;
    /**
     * Stamped on every status-1 reply, including ones that are then dropped by the lastCommandTime
     * check. The polling timer sends a new request only when more than 500 ms have passed since
     * this time.
     */
    private long lastStatusTime;
    private Drawable lightSosIcon, lightIcon;
    /**
     * clickLight advances this value, and full status reports overwrite it while the device is
     * enabled, so the next click continues from the device's real mode.
     */
    private int lightMode = 0; //0为关 1为warn 2为sos
    private boolean firstLoad = true;
    /**
     * acState and dcState come from header.rate and header.channel, where 0 means the output is on
     * (see isAcOn and isDcOn). So 0 makes the next countdown a switch-off. The countdown setters
     * flip them to 1 or 0 right after sending, so the UI knows the new direction before the next
     * report arrives.
     */
    private int acState = 1;
    private int dcState = 1;
    private ListDialog acCountDownDialog, dcCountDownDialog;
    /**
     * Filled by initCountDownOptions with 25 strings, "0.0" up to "12.0" in steps of 0.5. Each is
     * read as minutes, and the index picked in a dialog is the pos passed to the countdown
     * setters.
     */
    List<String> countDownOptions = new ArrayList<>();
    private BleResponse<byte[]> statusResponse;
    private ConstraintLayout connectFailureLayout;
    private ConstraintLayout contentLayout;
    /**
     * Handle of the polling interval. It is also held by compositeDisposable, so removing it there
     * stops the polling.
     */
    private Disposable statusTimerDisposable;
    /**
     * Guards onConnected so the first status request, the timer and the initial queries run only
     * once per activity instance, even after reconnects.
     */
    boolean initialized;
    /**
     * Filled from the status-29 reply: kind goes here and level goes into settingSecond.
     * openSetting passes settingSecond before settingFirst.
     */
    private int settingFirst;
    private int settingSecond;
    private boolean settingFlag;
    /**
     * Keeps the value 2 until a status-34 reply replaces it, and is forwarded unchanged to
     * SettingActivity.
     */
    private int chargeMode = 2;
    /**
     * Last nonzero station.interval from a full status report. FaultActivity receives it when the
     * issue banner is tapped.
     */
    private int faultCode;
    /**
     * True while the user drags the brightness seek bar. Full status reports then leave the thumb
     * alone, so the drag isn't interrupted.
     */
    private boolean userSeeking;

    private void showDeviceIssue() {
        deviceIssueView.setVisibility(View.VISIBLE);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.ps_activity_device_detail;
    }

    @Override
    public void initViews(View view) {

        dcOption = (OptionItemView) view.findViewById(R.id.ps_control_device_dc);
        acOption = (OptionItemView) view.findViewById(R.id.ps_control_device_ac);

        // A left click toggles the AC output at once, with no countdown. Position 0 of
        // countDownOptions is "0.0", so setAcCountDown computes detail 0 and sends code 1 or 2
        // instead of a countdown. The row is updated here without waiting for the device.
        acOption.setLeftClick(new Consumer<View>() {
            @Override
            public void accept(View v) {
                // off is true when acState is 0, meaning the output is on now and this click turns
                // it off. The row is therefore selected only when turning on.
                boolean off = acState == 0 ? true : false;
                setAcCountDown(0, off);
                acOption.setSelected(!off);
                acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            }
        });
        dcOption.setLeftClick(new Consumer<View>() {
            @Override
            public void accept(View v) throws Exception {
                // Same rule as the AC handler, with dcState deciding whether the DC output is
                // being turned off.
                boolean off = dcState == 0 ? true : false;
                setDcCountDown(0, off);
                dcOption.setSelected(!off);
                dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            }
        });

        lightView = (TextView) view.findViewById(R.id.ps_control_device_light);
        quickOption = (OptionItemView) view.findViewById(R.id.ps_control_device_quick);
        powerStatusText = (TextView) view.findViewById(R.id.ps_control_device_status);

        dcNumText = (TextView) view.findViewById(R.id.ps_tv_dc_num);
        dcUnitText = (TextView) view.findViewById(R.id.ps_tv_dc_num_unit);
        acNumText = (TextView) view.findViewById(R.id.ps_tv_ac_num);
        acUnitText = (TextView) view.findViewById(R.id.ps_tv_ac_num_unit);

        acChangerNum = (TextView) view.findViewById(R.id.ps_tv_changer_ac_num);
        acChangerUnit = (TextView) view.findViewById(R.id.ps_tv_changer_ac_unit);
        acChangerText = (TextView) view.findViewById(R.id.ps_tv_changer_ac_text);
        carChangerNum = (TextView) view.findViewById(R.id.ps_tv_changer_car_num);
        carChangerText = (TextView) view.findViewById(R.id.ps_tv_changer_car_text);
        carChangerUnit = (TextView) view.findViewById(R.id.ps_tv_changer_car_unit);
        carDisconnectText = (TextView) view.findViewById(R.id.ps_tv_changer_car_disconnect);
        acDisconnectText = (TextView) view.findViewById(R.id.ps_tv_changer_ac_disconnect);
        changerView = view.findViewById(R.id.v_changer);
        totalBatteryText = (TextView) view.findViewById(R.id.ps_tv_total_battery);
        totalBatteryUnit = (TextView) view.findViewById(R.id.ps_tv_total_battery_unit);
        totalBatteryTime = (TextView) view.findViewById(R.id.ps_tv_total_battery_time);
        chargingImage = (ImageView) view.findViewById(R.id.ps_image_total_battery_charging);

        batterySeekBar = (SeekBar) view.findViewById(R.id.ps_pb_battery);
        connectFailureLayout = (ConstraintLayout) view.findViewById(R.id.cl_connect_failure);
        contentLayout = (ConstraintLayout) view.findViewById(R.id.cl_content);
        deviceIssueView = view.findViewById(R.id.ps_tv_device_issue);
        deviceIssueView.setOnClickListener(this);
        dcOption.setOnClickListener(this);
        acOption.setOnClickListener(this);
        quickOption.setOnClickListener(this);
        // Brightness is sent only once, when the drag ends, with the final progress. Intermediate
        // onProgressChanged values are ignored, and userSeeking blocks status reports from moving
        // the thumb during the drag.
        batterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                sendBrightness(seekBar.getProgress());
            }
        });
        batteryProgress = (CircleProgressView) view.findViewById(R.id.cpv);
        // Disabled state also resets the battery, power, countdown and light displays.
        setControlsEnabled(false);
        EventBus.getDefault().register(this);
        lightSosIcon = getResources().getDrawable(R.mipmap.ps_ic_light_sos);
        lightIcon = getResources().getDrawable(R.drawable.ps_ic_light);
        // setCompoundDrawables draws nothing for a drawable whose bounds are empty, so both light
        // icons get their intrinsic size here before they are swapped in and out of lightView.
        lightIcon.setBounds(0, 0, lightIcon.getMinimumWidth(), lightIcon.getMinimumHeight());
        lightSosIcon.setBounds(0, 0, lightSosIcon.getMinimumWidth(), lightSosIcon.getMinimumHeight());
        setChangerVisible(false);
        initCountDownOptions();
        setTitleBarText(getDeviceName());
        moreButton.setOnClickListener(this);
        lightView.setCompoundDrawables(lightIcon, null, null, null);
    }


    /**
     * Starts this screen with the device id stored under the extra key "deviceId".
     */
    public static void launch(Context context, String deviceId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * Enabling only toggles the enabled flags and leaves the shown values until the next status
     * fills them. Disabling also resets battery text, progress, countdown descriptions, power
     * readouts and the light icon, and hides the charger section.
     */
    void setControlsEnabled(boolean enable) {

        acOption.setEnable(enable);
        dcOption.setEnable(enable);
        lightView.setEnabled(enable);
        quickOption.setEnable(enable);
        batterySeekBar.setEnabled(enable);
        setMoreButtonEnabled(enable);
        if (!enable) {
            totalBatteryUnit.setVisibility(View.GONE);
            totalBatteryText.setText(getString(R.string.ps_power_default));
            batteryProgress.setProgress(0);
            chargingImage.setVisibility(View.GONE);
            totalBatteryTime.setVisibility(View.GONE);
            dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            resetPowerDisplay();
            lightView.setCompoundDrawables(lightIcon, null, null, null);
            lightView.setEnabled(false);
            setChangerVisible(false);
        }

    }

    /**
     * The two disconnect texts are always hidden here, whatever the value of visible. The charging
     * branch of onStationResponse calls this first and then shows them where an input is not
     * active.
     */
    void setChangerVisible(boolean visible) {

        acChangerNum.setVisibility(visible ? View.VISIBLE : View.GONE);
        acChangerUnit.setVisibility(visible ? View.VISIBLE : View.GONE);
        acChangerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        carChangerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        carChangerNum.setVisibility(visible ? View.VISIBLE : View.GONE);
        carChangerUnit.setVisibility(visible ? View.VISIBLE : View.GONE);
        acDisconnectText.setVisibility(View.GONE);
        carDisconnectText.setVisibility(View.GONE);
        changerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        chargingImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the default placeholder string in both output readouts and hides their units and the
     * remaining-time text.
     */
    void resetPowerDisplay() {
        dcNumText.setText(getString(R.string.ps_power_default));
        acNumText.setText(getString(R.string.ps_power_default));
        dcUnitText.setVisibility(View.GONE);
        acUnitText.setVisibility(View.GONE);
        totalBatteryTime.setVisibility(View.GONE);
    }

    void showConnectHelp() {
        PowerStationHelper.notifyAutoRefresh(this);
    }

    @Override
    protected void onConnected() {

        if (!initialized) {
            requestStatus();
            subscribeTimer();
            sendInitialQueries();
            initialized = true;
        }
    }

    /**
     * Wraps the code and the current time in DeviceStatistics, serialises it to JSON with fastjson
     * and posts it for the current device id. Success and error callbacks are empty, so the
     * outcome has no effect on the screen.
     */
    public void reportStatistics(int faultCode) {
        String statisticsJson = JSON.toJSONString(new DeviceStatistics(faultCode, System.currentTimeMillis()));

        new ReportDeviceStatistics(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean response) {

            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        }).reportStatistics(getCurrentDeviceId(), statisticsJson);

    }

    @Override
    public void onStationResponse(PowerStationProto2.StationMessage stationMessage) {

        // CompositeDisposable.remove also disposes the removed item, so this stops the polling
        // once the screen is going away. The message is still processed below.
        if (isFinishing() || isDestroyed()) {
            if (compositeDisposable != null)
                compositeDisposable.remove(statusTimerDisposable);
        }
        // Every case reads getInfo(), so a message without a payload is dropped whatever its
        // status.
        if (stationMessage.getInfo() == null)
            return;
        NanoMessages.TextMessage deviceInfo;
        DBDeviceInfo db;
        switch (stationMessage.status) {
            case 2: // device information
                deviceInfo = stationMessage.getInfo().getDeviceInfo();
                if (deviceInfo != null) {
                    // Creates a record keyed by the current device id if none is stored yet, then
                    // saves deviceInfo.model through setFWversion.
                    db = deviceManager.getDeviceInfo(getCurrentDeviceId());
                    if (db == null) {
                        db = new DBDeviceInfo();
                        db.setDeviceId(getCurrentDeviceId());
                    }
                    db.setFWversion(deviceInfo.model);
                    deviceManager.saveDeviceInfo(db);
                }
                break;
            case 27: // flag setting
                NanoMessages.FlagMessage flag = stationMessage.getInfo().getFlag();
                if (flag != null) {
                    settingFlag = flag.enabled;
                }
                break;
            case 25: // counter value
                NanoMessages.CounterMessage cm = stationMessage.getInfo().getCounter();
                if (cm != null) {
                    // Unlike the full report, this ignores userSeeking and moves the thumb even
                    // during a drag.
                    batterySeekBar.setProgress(cm.count);
                }
                break;
            case 29: // request settings
                NanoMessages.RequestMessage requestMessage = stationMessage.getInfo().getRequest();
                if (requestMessage != null) {
                    settingFirst = requestMessage.kind;
                    settingSecond = requestMessage.level;
                }
                break;
            case 32: // command list
                NanoMessages.CommandMessage.CommandListMessage commandListMessage
                        = stationMessage.getInfo().getCommands();
                if (commandListMessage != null) {
                    // Only the first command whose command field is 6 is reported, with its
                    // argument as the code; the loop stops there.
                    for (int i = 0; i < commandListMessage.commands.length; i++) {
                        NanoMessages.CommandMessage c = commandListMessage.commands[i];
                        if (c.command == 6) {
                            reportStatistics(c.argument);
                            break;
                        }
                    }
                }
                break;
            case 34: // charge mode
                NanoMessages.TypeMessage type = stationMessage.getInfo().getType();
                if (type != null) {
                    chargeMode = type.type;
                }
                break;
            case 21: // DC countdown result
                NanoMessages.ResultMessage dcResultMessage = stationMessage.getInfo().getResult();

                // Cleared first, so a missing result or any code other than 3 leaves the DC row
                // unselected. With code 3 the description shows detail as a plain number.
                dcOption.setSelected(false);

                if (dcResultMessage != null && dcResultMessage.code == 3) {
                    dcOption.setSelected(true);
                    dcOption.setDesc(String.valueOf(dcResultMessage.detail));
                }
                break;
            case 23: // AC countdown result
                NanoMessages.ResultMessage resultMessage = stationMessage.getInfo().getResult();

                // Same reset rule as the DC result. Here, code 3 shows detail formatted by
                // formatSeconds, for example 90 as "01:30".
                acOption.setSelected(false);

                if (resultMessage != null) {
                    if (resultMessage.code == 3) {
                        acOption.setSelected(true);
                        acOption.setDDesc(formatSeconds(resultMessage.detail));

                    }
                }
                break;
            case 1: // full status report
                // The time is recorded before the staleness check, so even a dropped report delays
                // the next poll.
                lastStatusTime = System.currentTimeMillis();
                // ignore status that may predate the last command sent
                if (System.currentTimeMillis() - lastCommandTime <= 1500L) {
                    return;
                }
                AppLogger.debug("---------showAction:1");
                if (stationMessage.getInfo().getStation() == null)
                    return;
                NanoMessages.StationMessage station = stationMessage.getInfo().getStation();
                // A nonzero interval is kept as faultCode and shows the issue banner, and zero
                // hides it. The last nonzero code stays in faultCode after the banner is hidden.
                if (station.interval != 0) {
                    faultCode = station.interval;
                    deviceIssueView.setVisibility(View.VISIBLE);
                } else {
                    deviceIssueView.setVisibility(View.GONE);
                }
                NanoMessages.ResultMessage acResult = station.secondaryResult;
                // Both rows are reset to unselected with the unset text before the header is read.
                // If the report has no header, they stay in this state.
                acOption.setSelected(false);
                acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));

                NanoMessages.ResultMessage dcResult = station.primaryResult;
                dcOption.setSelected(false);
                dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                if (station.counter != null && !userSeeking) {
                    batterySeekBar.setProgress(station.counter.count);
                }

                if (station.active != null) {
                    this.quickOption.setSelected(station.active.enabled);
                }

                if (station.header != null) {
                    // header.id is used directly as a percent, both as text and as progress. For
                    // example, 15 shows "15" and a progress of 15.
                    int precent = station.header.id;
                    totalBatteryText.setText(String.valueOf(precent));
                    totalBatteryUnit.setVisibility(View.VISIBLE);
                    batteryProgress.setProgress(precent);
                    // Cached so the next countdown dialog or left click picks the right direction;
                    // 0 means the output is on.
                    acState = station.header.rate;
                    dcState = station.header.channel;

                    NanoMessages.StationMessage.StationHeader header = station.header;
                    // AC on: lowRange.minValue is shown as AC power, and lowRange.stepValue, in
                    // seconds, is shown as available time capped at "99:59". A pending switch-off
                    // countdown (code 4) is shown as a close description; detail of 0 or less
                    // gives an empty string and so the unset text.
                    if (isAcOn(header)) {
                        totalBatteryTime.setText(getString(R.string.ps_available_time, formatSecondsCapped(header.lowRange.stepValue, 99)));
                        totalBatteryTime.setVisibility(View.VISIBLE);
                        acNumText.setText(String.valueOf(header.lowRange.minValue));
                        acUnitText.setVisibility(View.VISIBLE);
                        batteryProgress.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_normal, null));
                        if (precent <= 20) {
                            batteryProgress.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_low, null));
                        }
                        if (acResult != null && acResult.code == 4) {
                            String dd = formatSeconds(acResult.detail);
                            if (!TextUtils.isEmpty(dd)) {

                                acOption.setDDesc(getString(R.string.ps_count_down_close, dd));
                            } else {
                                acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                            }
                        }
                        acOption.setSelected(true);

                    } else {
                        acNumText.setText(getString(R.string.ps_power_default));
                        acUnitText.setVisibility(View.GONE);
                        acOption.setSelected(false);

                        if (acResult != null && acResult.code == 3) {
                            acOption.setDDesc(getString(R.string.ps_count_down_open, formatSeconds(acResult.detail)));
                        } else {
                            acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                        }
                    }

                    // DC on mirrors the AC branch but shows lowRange.maxValue. If both outputs are
                    // on, both branches write the same available-time text.
                    if (isDcOn(header)) {
                        totalBatteryTime.setText(getString(R.string.ps_available_time, formatSecondsCapped(header.lowRange.stepValue, 99)));
                        totalBatteryTime.setVisibility(View.VISIBLE);
                        dcNumText.setText(String.valueOf(header.lowRange.maxValue));
                        dcUnitText.setVisibility(View.VISIBLE);
                        batteryProgress.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_normal, null));
                        dcOption.setSelected(true);

                        if (dcResult != null && dcResult.code == 4) {
                            String dd = formatSeconds(dcResult.detail);
                            if (!TextUtils.isEmpty(dd)) {
                                dcOption.setDDesc(getString(R.string.ps_count_down_close, dd));
                            } else {
                                dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                            }
                        }
                    } else {
                        dcNumText.setText(getString(R.string.ps_power_default));
                        dcUnitText.setVisibility(View.GONE);
                        dcOption.setSelected(false);
                        if (dcResult != null && dcResult.code == 3) {
                            dcOption.setDDesc(getString(R.string.ps_count_down_open, formatSeconds(dcResult.detail)));
                        } else {
                            dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));

                        }
                    }

                    // This sets the color for the non-charging case and overrides the colors
                    // chosen in the AC and DC branches. The charging branch below can override it
                    // again. So the final color is the charging color while charging, else low at
                    // 20 or less (15 gives low, 21 gives normal).
                    if (precent <= 20) {
                        batteryProgress.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_low, null));
                    } else {
                        batteryProgress.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_normal, null));
                    }


                    // Charging shows the quick icon when station.active is enabled and the normal
                    // icon otherwise. The two input readings come from highRange.minValue and
                    // highRange.maxValue.
                    if (isChargingOn(header)) {
                        chargingImage.setVisibility(View.VISIBLE);
                        if (station.active != null && station.active.enabled) {
                            chargingImage.setImageResource(R.drawable.ps_ic_quick_charing);
                        } else {
                            chargingImage.setImageResource(R.drawable.ps_ic_normal_charging);
                        }
                        batteryProgress.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_changing, null));

                        setChangerVisible(true);
                        acChangerNum.setText(String.valueOf(header.highRange.minValue));
                        carChangerNum.setText(String.valueOf(header.highRange.maxValue));
                        acDisconnectText.setVisibility(View.GONE);
                        carDisconnectText.setVisibility(View.GONE);

                        // With neither output on, the text shows time left from
                        // highRange.stepValue. Otherwise available time from lowRange.stepValue
                        // wins. For example, stepValue 7200 gives 120 minutes, which is over 99,
                        // so "99:59" is shown.
                        if ((!isDcOn(header)) && (!isAcOn(header))) {
                            totalBatteryTime.setText(getString(R.string.ps_left_time, formatSecondsCapped(header.highRange.stepValue, 99)));
                        } else {
                            totalBatteryTime.setText(getString(R.string.ps_available_time, formatSecondsCapped(header.lowRange.stepValue, 99)));

                        }
                        totalBatteryTime.setVisibility(View.VISIBLE);

                        // INVISIBLE rather than GONE keeps the number's layout space while its
                        // disconnect text is shown in that area.
                        if (!isCarConnected(header)) {
                            acDisconnectText.setVisibility(View.VISIBLE);
                            acChangerNum.setVisibility(View.INVISIBLE);
                            acChangerUnit.setVisibility(View.GONE);
                        }
                        if (!isCarCharging(header)) {
                            carChangerUnit.setVisibility(View.GONE);
                            carChangerNum.setVisibility(View.INVISIBLE);
                            carDisconnectText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setChangerVisible(false);
                    }

                    // Remaining-time text only makes sense while an output is on or an input is
                    // charging, so it is hidden when none is.
                    if ((!isAcOn(header)) && (!isDcOn(header)) && (!isChargingOn(header))) {
                        totalBatteryTime.setVisibility(View.GONE);
                    }
                }
                // setControlsEnabled runs after the header block. When the device reports
                // disabled, it clears battery, power and charger fields written above. The light
                // state is read only when the device is enabled.
                if (station.enabled != null) {
                    powerStatusText.setSelected(station.enabled.enabled);
                    powerStatusText.setText(getString(station.enabled.enabled ? R.string.ps_close_device : R.string.ps_open_device));
                    setControlsEnabled(station.enabled.enabled);
                    if (station.enabled.enabled) {
                        if (station.level != null) {
                            // Levels 0, 1 and 2 pick icon and selection as in clickLight. Another
                            // value changes no icon but is still stored in lightMode. A missing
                            // level resets lightMode to 0.
                            if (station.level.level == 2) {
                                lightView.setCompoundDrawables(lightSosIcon, null, null, null);
                            }
                            if (station.level.level == 1) {
                                lightView.setCompoundDrawables(lightIcon, null, null, null);
                                lightView.setSelected(true);
                            }
                            if (station.level.level == 0) {
                                lightView.setCompoundDrawables(lightIcon, null, null, null);
                                lightView.setSelected(false);
                            }
                            lightMode = station.level.level;
                        } else {
                            lightMode = 0;
                        }
                    }
                }
                return;
        }
    }

    /**
     * Needs lowRange because the AC branch reads lowRange.minValue and lowRange.stepValue without
     * further null checks.
     */
    boolean isAcOn(NanoMessages.StationMessage.StationHeader header) {
        return header.lowRange != null && header.rate == 0;
    }

    /**
     * Needs highRange and header.type equal to 1. The charging branch uses a false result to show
     * the AC-side disconnect text.
     */
    boolean isCarConnected(NanoMessages.StationMessage.StationHeader header) {
        return header.highRange != null && header.type == 1;
    }

    /**
     * True when highRange is present and either header.type or header.flags is 1, so one active
     * input is enough to show the charger section.
     */
    boolean isChargingOn(NanoMessages.StationMessage.StationHeader header) {
        return header.highRange != null && (header.type == 1 || header.flags == 1);
    }

    /**
     * Needs highRange and header.flags equal to 1. A false result shows the car-side disconnect
     * text.
     */
    boolean isCarCharging(NanoMessages.StationMessage.StationHeader header) {
        return header.highRange != null && header.flags == 1;
    }

    /**
     * Same test as isAcOn but on header.channel, matching dcState.
     */
    boolean isDcOn(NanoMessages.StationMessage.StationHeader header) {
        return header.lowRange != null && header.channel == 0;
    }

    private boolean isChargingMode(int mode) {
        return mode == 1 || mode == 3;
    }

    /**
     * The class subscribes to EventBus in initViews and unsubscribes in onDestroy. This handler is
     * empty, so events received here have no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(EventParam eventParam) {

    }

    public void back(View view) {
        onBackPressed();
    }


    /**
     * Sends status 16 with the flag set to the opposite of the view's current selection, then
     * flips the view and enables or disables the controls at once. ClickGuard drops rapid repeats.
     * The lastCommandTime stamp keeps the next reports from undoing the flip.
     */
    public void openDevice(View view) {
        if (ClickGuard.isRapidClick()) return;
        PowerStationProto2.StationMessage request = new PowerStationProto2.StationMessage();
        request.type = 2;
        request.status = 16;
        NanoMessages.PayloadMessage pm = new NanoMessages.PayloadMessage();
        NanoMessages.FlagMessage flagMessage = new NanoMessages.FlagMessage();
        flagMessage.enabled = !view.isSelected();
        pm.setFlag(flagMessage);
        request.setInfo(pm);
        sendRequest(request, false);
        view.setSelected(!view.isSelected());
        setControlsEnabled(view.isSelected());
        powerStatusText.setText(getString(view.isSelected() ? R.string.ps_close_device : R.string.ps_open_device));
        if (view.isSelected()) {
            lightView.setSelected(false);
        }
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * Cycles lightMode 0 to 1 to 2 and back to 0 (for example, 2 goes to 0), sends it with status
     * 18, and updates the icon locally before any reply.
     */
    public void clickLight(View view) {
        if (ClickGuard.isRapidClick()) return;
        if (lightMode >= 2) {
            lightMode = 0;
        } else {
            lightMode++;
        }
        PowerStationProto2.StationMessage request;
        NanoMessages.PayloadMessage pm;
        request = new PowerStationProto2.StationMessage();
        request.type = 2;
        request.status = 18;
        pm = new NanoMessages.PayloadMessage();
        NanoMessages.LevelMessage m = new NanoMessages.LevelMessage();
        m.level = lightMode;//0 off 1 warn 2 sos
        pm.setLevel(m);
        request.setInfo(pm);
        sendRequest(request, false);
        if (lightMode == 2) {
            lightView.setCompoundDrawables(lightSosIcon, null, null, null);
        }

        if (lightMode == 1) {

            lightView.setCompoundDrawables(lightIcon, null, null, null);
            lightView.setSelected(true);
        }
        if (lightMode == 0) {
            lightView.setCompoundDrawables(lightIcon, null, null, null);
            lightView.setSelected(false);
        }
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * pos indexes countDownOptions in minutes and becomes seconds in detail. For example, pos 3 is
     * "1.5", so detail is 90, shown as "01:30". offOrOn true means turning the AC off and sends
     * code 4, otherwise 3. With pos 0, detail is 0, the description is left as is, and the code
     * becomes 2 or 1.
     */
    public void setAcCountDown(int pos, boolean offOrOn) {
        PowerStationProto2.StationMessage request;
        NanoMessages.PayloadMessage pm;
        request = new PowerStationProto2.StationMessage();
        request.type = 2;
        request.status = 22;//AC

        pm = new NanoMessages.PayloadMessage();
        NanoMessages.ResultMessage m = new NanoMessages.ResultMessage();
        float time = Float.parseFloat(countDownOptions.get(pos));
        m.code = offOrOn ? 4 : 3;
        m.detail = (int) (60 * time);
        String timeStr = formatSeconds(m.detail);
        String close = offOrOn ? getString(R.string.ps_count_down_close, formatSeconds(m.detail)) :
                getString(R.string.ps_count_down_open, formatSeconds(m.detail));
        // formatSeconds returns an empty string only when detail is 0 or less, so the zero-delay
        // case keeps the row's current description.
        if (!TextUtils.isEmpty(timeStr)) {
            acOption.setDDesc(close);
        }
        // no delay: switch right away instead of counting down
        if (m.detail == 0) {
            m.code = offOrOn ? 2 : 1;
        }
        pm.setResult(m);
        request.setInfo(pm);
        sendRequest(request, false);
        // acState is flipped here, before the device answers, so a second dialog opened right away
        // offers the opposite action.
        acState = offOrOn ? 1 : 0;
        lastCommandTime = System.currentTimeMillis();

    }

    /**
     * Same steps as setAcCountDown but with status 20, updating dcOption and dcState.
     */
    public void setDcCountDown(int pos, boolean offOrOn) {
        PowerStationProto2.StationMessage request;
        NanoMessages.PayloadMessage pm;
        request = new PowerStationProto2.StationMessage();
        request.type = 2;
        request.status = 20;
        pm = new NanoMessages.PayloadMessage();
        NanoMessages.ResultMessage m = new NanoMessages.ResultMessage();
        float time = Float.parseFloat(countDownOptions.get(pos));
        m.code = offOrOn ? 4 : 3;
        m.detail = (int) (60 * time);
        String timeStr = formatSeconds(m.detail);
        String close = offOrOn ? getString(R.string.ps_count_down_close, formatSeconds(m.detail)) :
                getString(R.string.ps_count_down_open, formatSeconds(m.detail));
        if (!TextUtils.isEmpty(timeStr)) {
            dcOption.setDDesc(close);
        }

        // no delay: switch right away instead of counting down
        if (m.detail == 0) {
            m.code = offOrOn ? 2 : 1;

        }
        pm.setResult(m);
        request.setInfo(pm);
        sendRequest(request, false);
        dcState = offOrOn ? 1 : 0;
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * Passes the cached settings, flag and charge mode from the query replies. Before those
     * replies arrive, these hold their defaults (0, 0, false, 2).
     */
    public void openSetting(View view) {
        SettingActivity.start(this, settingSecond, settingFirst, settingFlag, chargeMode, getCurrentDeviceId());
    }

    public void openFault(View view) {
        startActivity(new Intent(this, FaultActivity.class));
    }

    /**
     * The dialog is created once and reused. Its title, selected text and listener are reset on
     * every open because the direction depends on the current acState.
     */
    public void openAcCountDown(View views) {

        boolean offOrOn = acState == 0 ? true : false;
        if (acCountDownDialog == null) {
            acCountDownDialog = new ListDialog(MainActivity.this);
            acCountDownDialog.setFormat(getString(R.string.ps_count_down_format)).setCloseOnSelect(true);
            acCountDownDialog.setItems(countDownOptions);

        }
        acCountDownDialog.setTitle(offOrOn ? getString(R.string.ps_countdown_shutdown_ac_output) : getString(R.string.ps_countdown_open_ac_output));
        acCountDownDialog.setSelectedText(offOrOn ? getString(R.string.ps_immediate_close) : getString(R.string.ps_immediate_open));
        acCountDownDialog.show();

        // The listener is replaced each time so it captures the offOrOn value computed for this
        // opening. It is set after show(), so the dialog must not need it at show time.
        acCountDownDialog.setItemListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                setAcCountDown(pos, offOrOn);
                acCountDownDialog.dismiss();
            }
        });

    }

    /**
     * Same reuse pattern as openAcCountDown, driven by dcState and setDcCountDown.
     */
    public void openDcCountDown(View views) {
        boolean offOrOn = dcState == 0 ? true : false;
        if (dcCountDownDialog == null) {
            dcCountDownDialog = new ListDialog(MainActivity.this);
            dcCountDownDialog.setItems(countDownOptions).setCloseOnSelect(true);
            dcCountDownDialog.setFormat(getString(R.string.ps_count_down_format));

        }

        dcCountDownDialog.setTitle(offOrOn ? getString(R.string.ps_countdown_shutdown_dc_output) : getString(R.string.ps_countdown_open_dc_output));
        dcCountDownDialog.setSelectedText(offOrOn ? getString(R.string.ps_immediate_close) : getString(R.string.ps_immediate_open));
        dcCountDownDialog.show();
        dcCountDownDialog.setItemListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {

                setDcCountDown(pos, offOrOn);
                dcCountDownDialog.dismiss();
            }
        });

    }

    /**
     * Sends the seek bar position as the count of a status-24 request and stamps lastCommandTime,
     * so the next status reports don't reset the thumb.
     */
    private void sendBrightness(int pos) {
        PowerStationProto2.StationMessage request;
        NanoMessages.PayloadMessage pm;
        request = new PowerStationProto2.StationMessage();
        request.type = 2;
        request.status = 24;
        pm = new NanoMessages.PayloadMessage();
        NanoMessages.CounterMessage m = new NanoMessages.CounterMessage();
        m.count = pos;
        pm.setCounter(m);
        request.setInfo(pm);
        sendRequest(request, false);
        lastCommandTime = System.currentTimeMillis();
    }

    public void sendInitialQueries() {
        // Each status code queried here is answered under the same code in onStationResponse: 29
        // settings, 27 flag, 34 charge mode, 32 command list, 2 device info.
        List list = Arrays.asList(new Integer[]{29, 27, 34, 32, 2});

        // One request object is reused, and its status field is overwritten before each send.
        PowerStationProto2.StationMessage stationMessage = new PowerStationProto2.StationMessage();
        stationMessage.type = 2;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            stationMessage.status = (Integer) it.next();
            sendRequest(stationMessage, true);
        }
    }

    /**
     * Polls every second on the main thread and sends a status request only if no report came in
     * the last 500 ms and the connection state equals 4.
     */
    void subscribeTimer() {

        if (statusTimerDisposable != null) {
            compositeDisposable.remove(statusTimerDisposable);
        }
        // Any earlier timer is handed to compositeDisposable first, so repeated calls don't leave
        // two polling loops feeding requestStatus.
        statusTimerDisposable = Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (System.currentTimeMillis() - lastStatusTime > 500L) {
                            if (bleConnection.getState() == 4) {
                                requestStatus();
                            }
                        }
                    }
                });
        compositeDisposable.add(statusTimerDisposable);
    }

    /**
     * A bare status-1 request; its reply goes through the full-report case of onStationResponse.
     */
    void requestStatus() {
        PowerStationProto2.StationMessage stationMessage = new PowerStationProto2.StationMessage();
        stationMessage.type = 2;
        stationMessage.status = 1;
        sendRequest(stationMessage, true);
    }

    /**
     * Builds 25 entries, 0.0 to 12.0 in steps of 0.5 (i = 3 gives "1.5"). Calling it again would
     * append a second copy, and the dialogs hold this same list.
     */
    void initCountDownOptions() {

        for (int i = 0; i <= 24; i++) {
            double a = i * 0.5;
            countDownOptions.add(String.valueOf(a));
        }
    }

    /**
     * Formats seconds as minutes:seconds with both parts padded to two digits and no hour part.
     * 125 gives "02:05", and 3725 gives "62:05". Zero or negative input returns an empty string,
     * which callers treat as unset.
     */
    String formatSeconds(int count) {
        if (count <= 0)
            return "";
        int min = count / 60;
        String str = "";
        if (min >= 10) {
            str += min;

        } else {
            str += "0" + min;
        }
        int secondInt = count % 60;
        if (secondInt >= 10) {
            str += ":" + secondInt;
        } else {
            str += ":0" + secondInt;
        }
        return str;
    }

    /**
     * Same format as formatSeconds, except that any count over maxmin minutes returns the fixed
     * text "99:59". With maxmin 99, 5999 gives "99:59" by normal formatting, and 6000 gives it by
     * the cap.
     */
    String formatSecondsCapped(int count, int maxmin) {
        if (count <= 0)
            return "";
        int min = count / 60;
        if (min > maxmin)
            return "99:59";
        String str = "";
        if (min >= 10) {
            str += min;

        } else {
            str += "0" + min;
        }
        int secondInt = count % 60;
        if (secondInt >= 10) {
            str += ":" + secondInt;
        } else {
            str += ":0" + secondInt;
        }
        return str;
    }

    @Override
    public void onClick(View v) {

        if (ClickGuard.isRapidClick())
            return;

        if (v.getId() == R.id.ps_control_device_dc) {
            openDcCountDown(v);
        }

        if (v.getId() == R.id.ps_control_device_ac) {
            openAcCountDown(v);
        }

        if (v.getId() == R.id.ps_control_device_quick) {
            openQuickAcCountDown(v);
        }

        if (v.getId() == R.id.btn_more) {
            openSetting(v);
        }

        if (v.getId() == R.id.retry) {
            requestLocationPermission();
        }
        if (v.getId() == R.id.ps_tv_device_issue) {
            FaultActivity.start(this, getCurrentDeviceId(), faultCode);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecordState(true, getResources().getColor(com.mibetro.midrive.base.R.color.color_f5f5f5));
    }


    /**
     * Undoes the EventBus registration from initViews and removes the statusResponse notification
     * registration for this device's address.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BluetoothManager.get().removeNotificationResponse(getBtMac(), BleConstants.SERVICE_UUID, BleConstants.DATA_READ_UUID, statusResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();

        subscribeStatus();
    }

    /**
     * Registers a listener under key 2 on the GATT client. Each payload is parsed as a
     * StationMessage and handed to onStationResponse. A parse failure is logged and that payload
     * is dropped.
     */
    private void subscribeStatus() {

        bleConnection.getGattClient().addListener(2, new BleRequestQueue.NotificationListener() {
            @Override
            public void onNotify(int cmd, byte[] data) {

                try {
                    PowerStationProto2.StationMessage stationMessage = PowerStationProto2.StationMessage.parseFrom(data);
                    onStationResponse(stationMessage);
                } catch (Exception e) {
                    AppLogger.errorTag(getTag(), "Parse pb error");
                }
            }
        });


    }

    static String getTag() {
        return LOG_TAG;
    }

    /**
     * Sends status 30 with the flag set opposite to the view's current selection, then flips the
     * selection locally. Rapid clicks are filtered by onClick, which calls this method.
     */
    public void openQuickAcCountDown(View view) {

        PowerStationProto2.StationMessage request = new PowerStationProto2.StationMessage();
        request.type = 2;
        request.status = 30;
        NanoMessages.PayloadMessage pm = new NanoMessages.PayloadMessage();
        NanoMessages.FlagMessage m = new NanoMessages.FlagMessage();
        m.enabled = !view.isSelected();
        pm.setFlag(m);
        request.setInfo(pm);
        sendRequest(request, false);
        view.setSelected(!view.isSelected());
        lastCommandTime = System.currentTimeMillis();
    }
}

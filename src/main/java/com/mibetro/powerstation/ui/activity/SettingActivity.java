/*
 * Shows and changes a power station's settings: working voltage (100/110/120), frequency (50/60
 * Hz), an auto-shutdown switch, screen auto-off time, and a factory recovery. Intent extras seed
 * the screen first. requestSettings then queries the device, and SettingResponseCallback parses
 * each reply and passes it to onStationResponse, which updates the fields and descriptions. Picks
 * in the dialogs and the switch go through postSetting, which sends a type-2 StationMessage with a
 * status per setting and queries everything again 1500 ms later. Voltage and frequency are kept as
 * 1-based device indices, and screen-off as a list position.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.event.EventParam;
import com.mibetro.powerstation.protobuf.nano.NanoMessages;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2;
import com.mibetro.powerstation.ui.view.ListDialog;
import com.mibetro.powerstation.widget.OptionItemView;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Extra keys written by start and read back in initViews.
     */
    private static final String KEY_FREQUENCY = "setting_frequency";
    private static final String KEY_VOLTAGE = "setting_voltage";
    private static final String KEY_AUTO_CLOSE = "setting_auto_close";
    private static final String KEY_SCREEN_AUTO_CLOSE = "setting_screen_auto_close";
    private OptionItemView workVoltageItem;
    private OptionItemView workRateItem;
    private OptionItemView screenOffTimeItem;


    /**
     * rateIndex and voltageIndex are 1-based positions in rateOptions and voltageOptions, as the
     * device reports them; 0 means no value yet and leaves the description unset. screenOffIndex
     * is a position in screenOffOptions.
     */
    private int rateIndex;
    private int voltageIndex;
    private int screenOffIndex;
    private boolean autoShutdown;

    /**
     * Order matches the device's 1-based voltage index: 1 is 100, 2 is 110, 3 is 120.
     */
    private final List<String> voltageOptions = Arrays.asList("100", "110", "120");
    /**
     * Filled in initViews: always-on first, then 30s, 60s and 5min, so list positions 1 to 3 line
     * up with device values 1 to 3.
     */
    private final List<String> screenOffOptions = new ArrayList<>();
    private final List<String> rateOptions = Arrays.asList("50", "60");
    private SwitchCompat autoShutdownSwitch;


    public static void start(Context context, int voltage, int frequency, boolean enabled, int screenOffTime, String deviceId) {
        Intent intent = new Intent(context, SettingActivity.class);

        intent.putExtra(KEY_VOLTAGE, voltage);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(KEY_AUTO_CLOSE, enabled);
        intent.putExtra(KEY_SCREEN_AUTO_CLOSE, screenOffTime);
        intent.putExtra(KEY_FREQUENCY, frequency);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queries the current values at once and registers the listener that routes replies to
        // onStationResponse.
        requestSettings();
        registerResponseCallback();

        findViewById(R.id.container).setBackgroundColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(com.mibetro.midrive.base.R.color.white));
    }

    /**
     * Parses every notification as a StationMessage and forwards it only while the activity is
     * still reachable. The WeakReference keeps the registered listener from holding a destroyed
     * activity, and replies that arrive after it is collected are dropped.
     */
    public static class SettingResponseCallback implements BleRequestQueue.NotificationListener {

        WeakReference<SettingActivity> activityRef;


        public SettingResponseCallback(SettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onNotify(int type, byte[] bytes) {
            try {
                PowerStationProto2.StationMessage response = PowerStationProto2.StationMessage.parseFrom(bytes);
                if (activityRef.get() != null) {
                    activityRef.get().onStationResponse(response);
                }
            } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
                AppLogger.errorTag(TAG, "Parse pb error");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onConnected() {
        // Queries the settings again each time a connection is made.
        super.onConnected();
        requestSettings();
    }

    @Override
    public void initViews(View rootView) {
        // Extras seed the view before the device answers. Rate and voltage default to 0 (no
        // description), auto shutdown to on, and screen-off to device value 2, shown as 60s.
        rateIndex = getIntent().getIntExtra(KEY_FREQUENCY, 0);
        voltageIndex = getIntent().getIntExtra(KEY_VOLTAGE, 0);
        autoShutdown = getIntent().getBooleanExtra(KEY_AUTO_CLOSE, true);
        screenOffIndex = getIntent().getIntExtra(KEY_SCREEN_AUTO_CLOSE, 2);
        workRateItem = rootView.findViewById(R.id.ps_setting_tv_work_rate);
        workRateItem.setOnClickListener(this);
        rootView.findViewById(R.id.ps_setting_tv_recovery).setOnClickListener(this);
        workVoltageItem = rootView.findViewById(R.id.ps_setting_tv_work_voltage);
        screenOffTimeItem = rootView.findViewById(R.id.ps_setting_tv_screen_auto_off_time);
        screenOffTimeItem.setOnClickListener(this);
        workVoltageItem.setOnClickListener(this);
        autoShutdownSwitch = (SwitchCompat) rootView.findViewById(R.id.ps_sc_auto_shutdown);
        // The switch has already toggled when the click arrives, so its checked state is the new
        // value sent to the device.
        autoShutdownSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSetting(new EventParam("AUTO_CLOSE", autoShutdownSwitch.isChecked()));
            }
        });
        autoShutdownSwitch.setChecked(autoShutdown);
        // Skips the thumb animation so the seeded state appears without motion.
        autoShutdownSwitch.jumpDrawablesToCurrentState();
        refreshDescs();
        setTitleBarText(getString(R.string.ps_setting));
        hideMoreButton();
        screenOffOptions.add(0, getString(R.string.ps_screen_always_on));
        screenOffOptions.add("30s");
        screenOffOptions.add("60s");
        screenOffOptions.add("5min");
        // Must run after the options are added, since it indexes into screenOffOptions.
        updateScreenOffDesc(screenOffIndex);
    }

    /**
     * Takes a device value: 4 maps to position 0 (always on), and 1 to 3 keep their position.
     * Values of 0 or below change nothing. Example: device value 3 shows 5min.
     */
    void updateScreenOffDesc(int index) {
        if (index > 0) {
            screenOffIndex = mapScreenOffIndex(index);
            screenOffTimeItem.setDesc(screenOffOptions.get(screenOffIndex));
        }
    }

    /**
     * Example: voltageIndex 2 gives voltageOptions.get(1), "110", in the voltage unit string. A 0
     * index leaves that description as it was.
     */
    void refreshDescs() {
        if (voltageIndex > 0)
            workVoltageItem.setDesc(getString(R.string.ps_work_voltage_unit, voltageOptions.get(voltageIndex - 1)));
        if (rateIndex > 0) workRateItem.setDesc(getString(R.string.ps_work_rate_unit, rateOptions.get(rateIndex - 1)));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ps_activity_setting;
    }


    @Override
    public void onStationResponse(PowerStationProto2.StationMessage msg) {
        // Statuses 27, 29 and 34 answer the three queries sent by requestSettings; any other
        // status is ignored.
        if (msg.getInfo() == null) return;
        switch (msg.status) {
            case 27:
                NanoMessages.FlagMessage flagMessage = msg.getInfo().getFlag();
                if (flagMessage != null) {
                    autoShutdown = flagMessage.enabled;
                    autoShutdownSwitch.setChecked(autoShutdown);
                }
                break;
            case 29:
                NanoMessages.RequestMessage message = msg.getInfo().getRequest();
                if (message != null) {
                    // kind carries the 1-based frequency index and level the 1-based voltage
                    // index.
                    rateIndex = message.kind;
                    voltageIndex = message.level;
                    refreshDescs();
                }
                break;
            case 34:
                NanoMessages.TypeMessage typeMessage = msg.getInfo().getType();
                if (typeMessage != null) {
                    updateScreenOffDesc(typeMessage.type);
                }
                break;
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any dialog opens.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.ps_setting_tv_work_rate) showRateDialog(v);
        if (v.getId() == R.id.ps_setting_tv_recovery) showRecoveryDialog(v);
        if (v.getId() == R.id.ps_setting_tv_work_voltage) showVoltageDialog(v);
        if (v.getId() == R.id.ps_setting_tv_screen_auto_off_time) showScreenOffDialog(v);
        if (v.getId() == R.id.retry) {
            requestLocationPermission();
        }
    }

    void showRecoveryDialog(View v) {
        ListDialog dialog = new ListDialog(v.getContext());
        dialog.setTitle(getString(R.string.ps_recovery_title)).setMessage(getString(R.string.ps_recovery_content));
        dialog.setItemListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which) {
                postSetting(new EventParam("RECOVERY"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    ListDialog rateDialog;
    ListDialog voltageDialog;
    ListDialog screenOffDialog;

    void showScreenOffDialog(View v) {
        // The dialog is created once and reused; title, items and listener are set again on each
        // open, so the listener uses current fields.
        if (screenOffDialog == null) {
            screenOffDialog = new ListDialog(v.getContext());
            screenOffDialog.setCloseOnSelect(true);
        }
        if (screenOffIndex > 0) {
            screenOffDialog.setSelectedIndex(screenOffIndex);
        }
        screenOffDialog.setTitle(getString(R.string.ps_setting_screen_auto_off_time)).setItems(screenOffOptions).setItemListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which) {
                // The device encodes "always on" as 4, the list shows it first
                int time = which;
                if (which == 0) {
                    time = 4;
                }
                postSetting(new EventParam("SCREEN_AUTO_CLOSE_TIME", time));
                screenOffDialog.dismiss();
                // Stores the list position, not the device value, so always-on is kept as 0.
                screenOffIndex = which;
                screenOffTimeItem.setDesc(screenOffOptions.get(which));
            }
        });
        screenOffDialog.show();
    }

    void showRateDialog(View v) {
        if (rateDialog == null) {
            rateDialog = new ListDialog(v.getContext());
            rateDialog.setCloseOnSelect(true);
        }
        rateDialog.setFormat(getString(R.string.ps_work_rate_unit));
        if (rateIndex > 0) {
            rateDialog.setSelectedIndex(rateIndex - 1);
            workRateItem.setDesc(getString(R.string.ps_work_rate_unit, rateOptions.get(rateIndex - 1)));
        }
        rateDialog.setTitle(getString(R.string.ps_work_rate)).setItems(rateOptions).setItemListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which) {
                // Sends the chosen frequency as which + 1, together with the current voltage
                // passed through mapIndex. Example: voltageIndex 3 becomes mapIndex(2) = 3;
                // voltageIndex 0 becomes mapIndex(-1) = 1.
                postSetting(new EventParam("WORK_RATE", mapIndex(voltageIndex - 1), which + 1));
                rateDialog.dismiss();
                rateIndex = which + 1;
                workRateItem.setDesc(getString(R.string.ps_work_rate_unit, rateOptions.get(which)));
            }
        });
        rateDialog.show();
    }

    /**
     * Turns a 0-based position into the device's 1-based voltage value: 0 to 1, 1 to 2, 2 to 3.
     * Anything else, including -1, gives 1.
     */
    private int mapIndex(int i) {
        if (i == 2) {
            return 3;
        } else if (i == 1) {
            return 2;
        } else return 1;
    }


    /**
     * Converts a device screen-off value to a list position; only 4 (always on) moves, to position
     * 0.
     */
    int mapScreenOffIndex(int index) {
        if (index == 4) {
            return 0;
        }
        return index;
    }

    void showVoltageDialog(View v) {
        if (voltageDialog == null) {
            voltageDialog = new ListDialog(v.getContext());
            voltageDialog.setCloseOnSelect(true);
        }
        voltageDialog.setFormat(getString(R.string.ps_work_voltage_unit));
        if (voltageIndex > 0) voltageDialog.setSelectedIndex(voltageIndex - 1);

        voltageDialog.setTitle(getString(R.string.ps_work_voltage)).setItems(voltageOptions).setItemListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which) {
                // mapIndex(which) equals which + 1 here, so picking 120 (which 2) sends 3 along
                // with the current rateIndex.
                postSetting(new EventParam("WORK_VOLTAGE", mapIndex(which), rateIndex));
                voltageDialog.dismiss();
                voltageIndex = which + 1;
                workVoltageItem.setDesc(getString(R.string.ps_work_voltage_unit, voltageOptions.get(which)));
            }
        });
        voltageDialog.show();
    }

    /**
     * Builds a type-2 StationMessage whose status and payload depend on the event. It uses 28 with
     * a RequestMessage for frequency or voltage, 26 with a FlagMessage for auto shutdown, 33 with
     * a TypeMessage for screen-off time, and 0 with no payload for recovery. Unknown types return
     * before anything is sent.
     */
    private void postSetting(EventParam eventParam) {
        PowerStationProto2.StationMessage req = new PowerStationProto2.StationMessage();
        req.type = 2;
        NanoMessages.PayloadMessage payloadMessage = new NanoMessages.PayloadMessage();
        switch (eventParam.getType()) {
            case "WORK_RATE":
                req.status = 28;
                NanoMessages.RequestMessage message = new NanoMessages.RequestMessage();
                // Each frequency or voltage request fills only one of kind and level and leaves
                // the other 0. In the status-29 reply, kind is read as the frequency index and
                // level as the voltage index.
                message.kind = eventParam.getVoltage();
                message.level = 0;
                payloadMessage.setRequest(message);
                req.setInfo(payloadMessage);
                break;
            case "WORK_VOLTAGE":
                req.status = 28;
                NanoMessages.RequestMessage requestMessage = new NanoMessages.RequestMessage();
                requestMessage.kind = 0;
                requestMessage.level = eventParam.getRate();
                payloadMessage.setRequest(requestMessage);
                req.setInfo(payloadMessage);
                break;
            case "AUTO_CLOSE":
                req.status = 26;
                NanoMessages.FlagMessage flag = new NanoMessages.FlagMessage();
                flag.enabled = eventParam.getEnabled();
                payloadMessage.setFlag(flag);
                req.setInfo(payloadMessage);
                break;
            case "SCREEN_AUTO_CLOSE_TIME":
                req.status = 33;
                NanoMessages.TypeMessage typeMessage = new NanoMessages.TypeMessage();
                typeMessage.type = eventParam.getCloseTime();
                payloadMessage.setType(typeMessage);
                req.setInfo(payloadMessage);
                break;
            case "RECOVERY":
                req.status = 0;
                break;
            default:
                return;
        }
        sendRequest(req, false);
        // Queries all settings again 1500 ms after each change, so the screen is refreshed from
        // the device's replies.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSettings();
            }
        }, 1500);

    }

    private void registerResponseCallback() {
        // Registered under 2, the same number used as the type of every request this screen sends.
        bleConnection.getGattClient().addListener(2, new SettingResponseCallback(this));
    }

    /**
     * Sends three queries: 29 for frequency and voltage, 27 for auto shutdown and 34 for
     * screen-off time. It reuses one message and changes only its status between sends.
     */
    public void requestSettings() {
        List<Integer> actions = Arrays.asList(29, 27, 34);
        PowerStationProto2.StationMessage req = new PowerStationProto2.StationMessage();
        req.type = 2;
        for (Integer action : actions) {
            req.status = action;
            sendRequest(req, true);
        }
    }
}

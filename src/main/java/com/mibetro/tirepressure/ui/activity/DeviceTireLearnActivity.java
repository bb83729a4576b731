/*
 * Shows the four tire sensor IDs of the current device and lets the user pick one wheel to start a
 * learn flow for it. onCreate loads or creates the device record and binds the views.
 * requestSensorId then reads the IDs over Bluetooth one wheel at a time; each reply triggers the
 * next request and saves the parsed ID into the record. When all four steps finish, the IDs are
 * shown, or an error state replaces the content if any read failed. Tapping a wheel's learn label
 * toggles a single selection that arms the confirm button. Confirming opens
 * DeviceTireLearningActivity with the position and all four IDs, and the ID it returns is written
 * into that wheel's label.
 */
package com.mibetro.tirepressure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleConnectManager;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.SensorID;

import java.util.ArrayList;

import tirepressure.TireCommandCodec;

/**
 * Receives clicks from the four learn labels itself; sendData, handler, newIntent, setNextButton
 * and the loading and error helpers come from the superclass chain.
 */
public class DeviceTireLearnActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the reply from the learning screen.
     */
    private static final int REQUEST_CODE_SELECT_SENSOR = 1;
    private TextView lfSensorIdText;
    private TextView lfLearnText;
    private TextView rfSensorIdText;
    private TextView rfLearnText;
    private TextView lrSensorIdText;
    private TextView lrLearnText;
    private TextView rrSensorIdText;
    private TextView rrLearnText;

    private View tireContentView;
    private View leftFrontLayout;
    private View leftRearLayout;
    private View rightFrontLayout;
    private View rightRearLayout;
    private ImageView carBodySelectView;

    /**
     * Set by any failed or unparseable read; the next requestSensorId call then stops the chain
     * and shows the error state instead of the IDs.
     */
    private boolean netFailed;
    /**
     * True while one wheel's learn label is toggled on; onClick flips it and the delayed reset
     * after confirming clears it.
     */
    private boolean learnModeSelected;
    /**
     * Wheel chosen for learning: 1 left front, 2 right front, 3 left rear, 4 right rear. Only
     * nonzero values are stored, so deselecting keeps the last choice, and onActivityResult reads
     * it after the learning screen returns.
     */
    private int selectedPosition;
    private DatabaseService tireDeviceManager;
    /**
     * Per-device record; each successful read writes one wheel's hex ID into it and saves the
     * whole record.
     */
    private DBDeviceInfo deviceInfo;
    private SensorID lfSensorId;
    private SensorID rfSensorId;
    private SensorID lrSensorId;
    private SensorID rrSensorId;
    /**
     * Filled in startLearnListener with the four hex IDs in the order left front, right front,
     * left rear, right rear, which matches the numbering of selectedPosition.
     */
    private ArrayList<String> sensorIdList = new ArrayList<>();

    /**
     * Stored as view tags on the learn labels; onClick tells the labels apart by view id instead.
     */
    private static final int TAG_LEFT_FRONT = 1;
    private static final int TAG_LEFT_REAR = 3;
    private static final int TAG_RIGHT_FRONT = 5;
    private static final int TAG_RIGHT_REAR = 7;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire_learn_mode);
        setTitle(R.string.tp_device_setting_learn_mode);
        tireDeviceManager = DatabaseService.getInstance(this);
        // A device with no saved record gets a fresh one keyed by the current ID, so later reads
        // have a record to save into.
        deviceInfo = tireDeviceManager.getDeviceInfo(getCurrentDeviceId());
        if (null == deviceInfo) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }
        initView();
        // Views must be bound first, since requestSensorId writes into the ID labels once all
        // steps finish.
        loadSensorIds();
    }

    private void loadSensorIds() {
        showLoading();
        requestSensorId(0);
    }

    private void initView() {
        tireContentView = findViewById(R.id.tp_tire_content);
        leftFrontLayout = findViewById(R.id.car_left_front);
        leftRearLayout = findViewById(R.id.car_left_rear);
        rightFrontLayout = findViewById(R.id.car_right_front);
        rightRearLayout = findViewById(R.id.car_right_rear);
        lfSensorIdText = leftFrontLayout.findViewById(R.id.tp_lf_sensor_id);
        lfLearnText = leftFrontLayout.findViewById(R.id.tp_lf_tire_learn);
        lfLearnText.setTag(TAG_LEFT_FRONT);
        lfLearnText.setOnClickListener(this);
        lrSensorIdText = leftRearLayout.findViewById(R.id.tp_lr_sensor_id);
        lrLearnText = leftRearLayout.findViewById(R.id.tp_lr_tire_learn);
        lrLearnText.setTag(TAG_LEFT_REAR);
        lrLearnText.setOnClickListener(this);
        rfSensorIdText = rightFrontLayout.findViewById(R.id.tp_rf_sensor_id);
        rfLearnText = rightFrontLayout.findViewById(R.id.tp_rf_tire_learn);
        rfLearnText.setTag(TAG_RIGHT_FRONT);
        rfLearnText.setOnClickListener(this);
        rrSensorIdText = rightRearLayout.findViewById(R.id.tp_rr_sensor_id);
        rrLearnText = rightRearLayout.findViewById(R.id.tp_rr_tire_learn);
        rrLearnText.setTag(TAG_RIGHT_REAR);
        rrLearnText.setOnClickListener(this);
        carBodySelectView = findViewById(R.id.car_body_select);
    }

    // A sensor ID counts as empty when missing, not 4 bytes long, all zeros or all 0xFF
    private boolean isSensorIdEmpty(SensorID sensorId) {
        if (sensorId == null || sensorId.getID() == null || sensorId.getID().length != 4) {
            return true;
        }
        byte[] data = sensorId.getID();
        // Masking with 0xFF compares bytes as 0 to 255; for example {0x00,0x00,0x00,0x01} passes
        // both checks and is not empty, while {0xFF,0xFF,0xFF,0xFF} is.
        if ((data[0] & 0xFF) == 0 && (data[1] & 0xFF) == 0 && (data[2] & 0xFF) == 0 && (data[3] & 0xFF) == 0) {
            return true;
        }
        return ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFF && (data[2] & 0xFF) == 0xFF && (data[3] & 0xFF) == 0xFF);
    }

    private void onLearnPositionSelected(int selectedPos){
        // Zero means the selection was just turned off, so the confirm button goes away and
        // selectedPosition keeps its old value.
        if (selectedPos == 0) {
            hideNext();
        } else {
            selectedPosition = selectedPos;
            setNextButton(getString(com.mibetro.midrive.base.R.string.confirm), startLearnListener);
        }
    }

    View.OnClickListener startLearnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = newIntent(DeviceTireLearningActivity.class);
            intent.putExtra("select", selectedPosition);
            // The list order here differs from the read order in requestSensorId but matches the
            // values 1 to 4 sent as the select extra.
            sensorIdList.add(lfSensorId.getIDHexString());
            sensorIdList.add(rfSensorId.getIDHexString());
            sensorIdList.add(lrSensorId.getIDHexString());
            sensorIdList.add(rrSensorId.getIDHexString());
            intent.putStringArrayListExtra("list", sensorIdList);
            startActivityForResult(intent, REQUEST_CODE_SELECT_SENSOR);
            // About 100 ms after launching the learning screen, the selection UI is reset: learn
            // mode off, the chosen label back to its unselected text, all four labels enabled
            // again, the car image and confirm button hidden. selectedPosition is left as is so
            // onActivityResult can still find the wheel.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    learnModeSelected = false;
                    if (selectedPosition == 1) {
                        lfLearnText.setText(getString(R.string.tp_device_learn_mode_unselect));
                    }
                    else if (selectedPosition == 2) {
                        rfLearnText.setText(getString(R.string.tp_device_learn_mode_unselect));
                    }
                    else if (selectedPosition == 3) {
                        lrLearnText.setText(getString(R.string.tp_device_learn_mode_unselect));
                    }
                    else if (selectedPosition == 4) {
                        rrLearnText.setText(getString(R.string.tp_device_learn_mode_unselect));
                    }
                    lfLearnText.setEnabled(true);
                    rfLearnText.setEnabled(true);
                    lrLearnText.setEnabled(true);
                    rrLearnText.setEnabled(true);
                    carBodySelectView.setVisibility(View.GONE);
                    hideNext();
                }
            }, 100);
        }
    };

    /**
     * Reads one wheel per step and chains itself: each response or failure callback calls it again
     * with step+1, so only one request is outstanding at a time. Trace on success: steps 0, 1, 2,
     * 3, then 4 shows all IDs. If step 1 fails, netFailed is set, step 2 ends the chain at once
     * with the error state, and only the left front ID has been saved.
     */
    public void requestSensorId(int step) {
        // Checked before the step bound so a failure on the last read still ends in the error
        // state rather than showing the IDs.
        if (netFailed) {
            hideLoading();
            tireContentView.setVisibility(View.GONE);
            showErrorState(ContextCompat.getDrawable(this, com.mibetro.midrive.base.R.mipmap.ic_base_net_error),
                    getString(R.string.tp_device_setting_net_fail));
            return;
        } else if (step > 3) {
            hideLoading();
            tireContentView.setVisibility(View.VISIBLE);
            lfSensorIdText.setText(isSensorIdEmpty(lfSensorId) ? getString(R.string.tp_device_tire_id_empty) : lfSensorId.getIDHexString());
            lrSensorIdText.setText(isSensorIdEmpty(lrSensorId) ? getString(R.string.tp_device_tire_id_empty) : lrSensorId.getIDHexString());
            rfSensorIdText.setText(isSensorIdEmpty(rfSensorId) ? getString(R.string.tp_device_tire_id_empty) : rfSensorId.getIDHexString());
            rrSensorIdText.setText(isSensorIdEmpty(rrSensorId) ? getString(R.string.tp_device_tire_id_empty) : rrSensorId.getIDHexString());
            return;
        }
        // The codec byte differs from the step number: left front uses 1, left rear 4, right front
        // 2, right rear 3.
        if (step == 0) {  // 左前
            sendData(TireCommandCodec.buildGetSensorIdCommand(
                    (byte) 1),
                    new BleConnectManager.BleResponseHandler<byte[]>() {
                        @Override
                        public void onFailure(int code, String message) {
                            // 蓝牙通讯错误终止所有数据获取
                            netFailed = true;
                            requestSensorId(step+1);
                        }

                        @Override
                        public boolean isReady() {
                            // The handler reports itself ready until the activity is destroyed.
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }

                        @Override
                        public void onResponse(byte[] data) {
                            lfSensorId = TireCommandCodec.parseSensorId(data);
                            // A reply that cannot be parsed counts as a communication failure,
                            // just like onFailure.
                            if (lfSensorId == null) {
                                netFailed = true;
                            } else {
                                deviceInfo.setLFSensorId(lfSensorId.getIDHexString());
                                // The record is saved after each wheel, so IDs read before a later
                                // failure stay stored.
                                tireDeviceManager.saveDeviceInfo(deviceInfo);
                            }
                            requestSensorId(step+1);
                        }
                    });
        } else if (step == 1) {     // 左后
            sendData(TireCommandCodec.buildGetSensorIdCommand(
                    (byte) 4),
                    new BleConnectManager.BleResponseHandler<byte[]>() {
                        @Override
                        public void onFailure(int code, String message) {
                            // 蓝牙通讯错误终止所有数据获取
                            netFailed = true;
                            requestSensorId(step+1);
                        }

                        @Override
                        public boolean isReady() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }

                        @Override
                        public void onResponse(byte[] data) {
                            // Same pattern as step 0, filling the left rear field and record
                            // entry.
                            lrSensorId = TireCommandCodec.parseSensorId(data);
                            if (lrSensorId == null) {
                                netFailed = true;
                            } else {
                                deviceInfo.setLRSensorId(lrSensorId.getIDHexString());
                                tireDeviceManager.saveDeviceInfo(deviceInfo);
                            }
                            requestSensorId(step+1);
                        }
                    });
        } else if (step == 2) {     // 右前
            sendData(TireCommandCodec.buildGetSensorIdCommand(
                    (byte) 2),
                    new BleConnectManager.BleResponseHandler<byte[]>() {
                        @Override
                        public void onFailure(int code, String message) {
                            // 蓝牙通讯错误终止所有数据获取
                            netFailed = true;
                            requestSensorId(step+1);
                        }

                        @Override
                        public boolean isReady() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }

                        @Override
                        public void onResponse(byte[] data) {
                            // Same pattern for the right front wheel.
                            rfSensorId = TireCommandCodec.parseSensorId(data);
                            if (rfSensorId == null) {
                                netFailed = true;
                            } else {
                                deviceInfo.setRFSensorId(rfSensorId.getIDHexString());
                                tireDeviceManager.saveDeviceInfo(deviceInfo);
                            }
                            requestSensorId(step+1);
                        }
                    });
        }  else if (step == 3) {    // 右后
            sendData(TireCommandCodec.buildGetSensorIdCommand(
                    (byte) 3),
                    new BleConnectManager.BleResponseHandler<byte[]>() {
                        @Override
                        public void onFailure(int code, String message) {
                            // 蓝牙通讯错误终止所有数据获取
                            netFailed = true;
                            requestSensorId(step+1);
                        }

                        @Override
                        public boolean isReady() {
                            return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                        }

                        @Override
                        public void onResponse(byte[] data) {
                            // Same pattern for the right rear wheel; its callback calls step 4,
                            // which ends the chain.
                            rrSensorId = TireCommandCodec.parseSensorId(data);
                            if (rrSensorId == null) {
                                netFailed = true;
                            } else {
                                deviceInfo.setRRSensorId(rrSensorId.getIDHexString());
                                tireDeviceManager.saveDeviceInfo(deviceInfo);
                            }
                            requestSensorId(step+1);
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply with data to the learning request is handled; cancel or other
        // codes leave the labels unchanged.
        if (data != null && requestCode == REQUEST_CODE_SELECT_SENSOR && resultCode == Activity.RESULT_OK) {
            String sensorId = data.getStringExtra("id");
            // selectedPosition still holds the launched wheel because the delayed reset does not
            // clear it. Only the label text changes here, not the SensorID fields or the saved
            // record.
            if (selectedPosition == 1) {
                lfSensorIdText.setText(sensorId);
            } else if (selectedPosition == 2) {
                rfSensorIdText.setText(sensorId);
            } else if (selectedPosition == 3) {
                lrSensorIdText.setText(sensorId);
            } else if (selectedPosition == 4) {
                rrSensorIdText.setText(sensorId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Flips the shared toggle before checking which label was tapped; since the other three
        // labels are disabled while one is on, the next click comes from the same label and turns
        // it off again.
        learnModeSelected = !learnModeSelected;
        // The car image is shown only while a wheel is selected, and each branch sets the image
        // for its wheel.
        carBodySelectView.setVisibility(learnModeSelected ? View.VISIBLE : View.GONE);
        if (v.getId() == R.id.tp_lf_tire_learn) {
            lfLearnText.setText(getString(learnModeSelected ?
                    R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectView.setImageResource(R.mipmap.tp_learn_mode_lf);
            rfLearnText.setEnabled(!learnModeSelected);
            lrLearnText.setEnabled(!learnModeSelected);
            rrLearnText.setEnabled(!learnModeSelected);
            // Passes the wheel number while selected, or 0 to hide the confirm button.
            onLearnPositionSelected(learnModeSelected ? 1 : 0);
        } else if (v.getId() == R.id.tp_rf_tire_learn) {
            rfLearnText.setText(getString(learnModeSelected ?
                    R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectView.setImageResource(R.mipmap.tp_learn_mode_rf);
            lfLearnText.setEnabled(!learnModeSelected);
            lrLearnText.setEnabled(!learnModeSelected);
            rrLearnText.setEnabled(!learnModeSelected);
            // Right front maps to 2, matching the list order in startLearnListener.
            onLearnPositionSelected(learnModeSelected ? 2 : 0);
        } else if (v.getId() == R.id.tp_lr_tire_learn) {
            lrLearnText.setText(getString(learnModeSelected ?
                    R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectView.setImageResource(R.mipmap.tp_learn_mode_lr);
            rfLearnText.setEnabled(!learnModeSelected);
            lfLearnText.setEnabled(!learnModeSelected);
            rrLearnText.setEnabled(!learnModeSelected);
            // Left rear maps to 3 here, although its view tag is TAG_LEFT_REAR.
            onLearnPositionSelected(learnModeSelected ? 3 : 0);
        } else if (v.getId() == R.id.tp_rr_tire_learn) {
            rrLearnText.setText(getString(learnModeSelected ?
                    R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectView.setImageResource(R.mipmap.tp_learn_mode_rr);
            lfLearnText.setEnabled(!learnModeSelected);
            lrLearnText.setEnabled(!learnModeSelected);
            rfLearnText.setEnabled(!learnModeSelected);
            // Right rear maps to 4, the last entry of the list sent to the learning screen.
            onLearnPositionSelected(learnModeSelected ? 4 : 0);
        }
    }
}

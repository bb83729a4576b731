/*
 * Lets the user view, learn and swap the tire-pressure sensor IDs bound to the four wheels of the
 * connected device. The screen first reads the four IDs one after another over BLE. Each learn or
 * exchange button goes through a chain of dialogs and then sends one BLE command. The four
 * SensorID fields, the selected button tag and the locally stored DBDeviceInfo record are shared
 * by every callback. On the device, each wheel's sensor is addressed by a position byte: 1 left
 * front, 4 left rear, 2 right front, 3 right rear, used alike by the load, learn and exchange
 * code.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleConnectManager;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.ui.view.ExchangeSelectDialog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import tirepressure.TireCommandCodec;

/**
 * Serves as the click listener for all eight wheel buttons and tells them apart by the integer tag
 * each one carries, not by view id.
 */
public class DeviceTireActivity extends BaseDeviceConnectActivity implements View.OnClickListener {
    /**
     * Only POS_LF (1) and POS_RF (4) appear in the request code below; the other wheel position
     * bytes are written there as the literals 2 and 3.
     */
    private static final int POS_LF = 1;
    private static final int POS_LF_ALT = 6;

    private static final int POS_LR = 3;

    private static final int POS_RF = 4;

    private static final int POS_RR = 5;

    /**
     * Each wheel gets an odd learn tag and the next even exchange tag; onClick stores the tag in
     * selectedTag and later steps branch on it.
     */
    private static final int TAG_LF_LEARN = 1;
    private static final int TAG_LF_EXCHANGE = 2;
    private static final int TAG_LR_LEARN = 3;
    private static final int TAG_LR_EXCHANGE = 4;
    private static final int TAG_RF_LEARN = 5;
    private static final int TAG_RF_EXCHANGE = 6;
    private static final int TAG_RR_LEARN = 7;
    private static final int TAG_RR_EXCHANGE = 8;

    private static final int MODE_LEARN = 1;
    private static final int MODE_EXCHANGE = 2;

    /**
     * Hidden when the ID load hits an error and made visible once all four IDs have been read.
     */
    private View tireContentView;

    private View lfTireView; //左前车轮
    private View lrTireView; //左后车轮
    private View rfTireView;
    private View rrTireView;

    private TextView lfIdText;
    private TextView lfLearnButton;
    private TextView lfExchangeButton;
    private TextView lrIdText;
    private TextView lrLearnButton;
    private TextView lrExchangeButton;
    private TextView rfIdText;
    private TextView rfLearnButton;
    private TextView rfExchangeButton;
    private TextView rrIdText;
    private TextView rrLearnButton;
    private TextView rrExchangeButton;

    /**
     * References to the sensor objects read from the device; an exchange swaps two of these
     * references and a learn replaces one. Each stays null until its read succeeds, and
     * isSensorIdEmpty treats null as unbound.
     */
    private SensorID lfSensor;
    private SensorID lrSensor;
    private SensorID rfSensor;
    private SensorID rrSensor;

    /**
     * Holds the sensor built from the typed ID until the learn reply arrives; only an acknowledged
     * reply copies it into the wheel's field.
     */
    private SensorID learnedSensor;

    /**
     * tireInfo is the locally stored copy of the four IDs; every successful read, learn or
     * exchange writes into it and saves it through deviceManager.
     */
    private DatabaseService deviceManager;
    private DBDeviceInfo tireInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire);
        setTitle(R.string.tp_device_setting_tire);

        deviceManager = DatabaseService.getInstance(this);
        // No stored record yet yields a fresh one carrying the current device id, so later setters
        // and saveDeviceInfo calls have a non-null target.
        tireInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        if (tireInfo == null) {
            tireInfo = new DBDeviceInfo();
            tireInfo.setDeviceId(getCurrentDeviceId());
        }

        // Views must be bound first because the load chain writes into the four ID text views when
        // it finishes.
        bindViews();
        refreshTireData();
    }

    private void refreshTireData() {
        // The loading indicator stays up across all four reads and is hidden by loadSensorIds when
        // the chain ends or stops on an error.
        showLoading();
        loadSensorIds(0);
    }

    private void bindViews() {
        // Each wheel container includes the same child layout, so the ID text and both buttons are
        // looked up inside the container rather than on the activity.
        tireContentView = findViewById(R.id.tp_tire_content);

        lfTireView = findViewById(R.id.car_left_front);
        lrTireView = findViewById(R.id.car_left_rear);
        rfTireView = findViewById(R.id.car_right_front);
        rrTireView = findViewById(R.id.car_right_rear);

        lfIdText = lfTireView.findViewById(R.id.tp_sensor_id);
        lfLearnButton = lfTireView.findViewById(R.id.tp_tire_learn);
        lfExchangeButton = lfTireView.findViewById(R.id.tp_tire_exchange);
        // The tag is what onClick switches on; a button without one would fail the int cast there.
        lfLearnButton.setTag(TAG_LF_LEARN);
        lfLearnButton.setOnClickListener(this);
        lfExchangeButton.setTag(TAG_LF_EXCHANGE);
        lfExchangeButton.setOnClickListener(this);

        lrIdText = lrTireView.findViewById(R.id.tp_sensor_id);
        lrLearnButton = lrTireView.findViewById(R.id.tp_tire_learn);
        lrExchangeButton = lrTireView.findViewById(R.id.tp_tire_exchange);
        lrLearnButton.setTag(TAG_LR_LEARN);
        lrLearnButton.setOnClickListener(this);
        lrExchangeButton.setTag(TAG_LR_EXCHANGE);
        lrExchangeButton.setOnClickListener(this);

        rfIdText = rfTireView.findViewById(R.id.tp_sensor_id);
        rfLearnButton = rfTireView.findViewById(R.id.tp_tire_learn);
        rfExchangeButton = rfTireView.findViewById(R.id.tp_tire_exchange);
        rfLearnButton.setTag(TAG_RF_LEARN);
        rfLearnButton.setOnClickListener(this);
        rfExchangeButton.setTag(TAG_RF_EXCHANGE);
        rfExchangeButton.setOnClickListener(this);

        rrIdText = rrTireView.findViewById(R.id.tp_sensor_id);
        rrLearnButton = rrTireView.findViewById(R.id.tp_tire_learn);
        rrExchangeButton = rrTireView.findViewById(R.id.tp_tire_exchange);
        rrLearnButton.setTag(TAG_RR_LEARN);
        rrLearnButton.setOnClickListener(this);
        rrExchangeButton.setTag(TAG_RR_EXCHANGE);
        rrExchangeButton.setOnClickListener(this);

    }

    //ID为空、长度不为4、全0或全FF时视为未绑定
    private boolean isSensorIdEmpty(SensorID sensorID) {
        // A usable ID is exactly four bytes; null objects, null arrays or any other length count
        // as unbound before the byte checks run.
        if (sensorID == null || sensorID.getID() == null || sensorID.getID().length != 4) {
            return true;
        }
        byte[] id = sensorID.getID();
        // Each byte is masked with 0xff so the comparison uses the unsigned value; for example the
        // byte -1 becomes 255 and matches the all-0xFF check below.
        boolean checkZero = ((id[0] & 0xff) == 0 && (id[1] & 0xff) == 0 && (id[2] & 0xff) == 0 && (id[3] & 0xff) == 0);
        if (checkZero) {
            return true;
        }
        boolean checkFF = ((id[0] & 0xff) == 0xff && (id[1] & 0xff) == 0xff && (id[2] & 0xff) == 0xff && (id[3] & 0xff) == 0xff);
        return checkFF;
    }

    /**
     * Written only by onClick and read by learnSensor, the learn reply handler and the exchange
     * confirm listener, so it always refers to the most recently clicked button.
     */
    private int selectedTag
            ;
    /**
     * Pair code from 1 to 6 chosen in the exchange confirm listener; it is passed into
     * exchangeSensors, where the parameter of the same name decides which two fields swap.
     */
    private int exchangeCase;

    private void exchangeSensors(final SensorID from,
                                 final SensorID to,
                                 final int exchangeCase) {
        // Both sensors already carry each other's old position byte, set by
        // showExchangeConfirmDialog before this call, so the command tells the device where each
        // sensor now sits.
        final List<SensorID> sensorWithNewPositionList = new ArrayList<>();
        sensorWithNewPositionList.add(from);
        sensorWithNewPositionList.add(to);

        showLoading();
        // On the reply or a failure, the handler restores the loading state and either commits the
        // swap locally or undoes the position change.
        sendData(TireCommandCodec.buildSetSensorIdCommand(sensorWithNewPositionList), new BleConnectManager.BleResponseHandler<byte[]>() {
            @Override
            public boolean isReady() {
                // The handler reports itself not ready once the activity lifecycle has reached
                // DESTROYED; the same check is repeated in every BLE handler below.
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] response) {
                hideLoading();
                if (TireCommandCodec.isSetSensorIdAck(response)) {
                    // Only after an acknowledgement do the field references change, so each field
                    // again names the wheel its sensor sits on. For example, case 1 swaps lfSensor
                    // and lrSensor, matching an LF-to-LR exchange whose positions 1 and 4 were
                    // already swapped on the objects.
                    switch (exchangeCase) {
                        case 1: //交换左前和左后
                            SensorID temp = lfSensor;
                            lfSensor = lrSensor;
                            lrSensor = temp;
                            break;
                        case 2: //交换左前和右前
                            temp = lfSensor;
                            lfSensor = rfSensor;
                            rfSensor = temp;
                            break;
                        case 3: //交换左前和右后
                            temp = lfSensor;
                            lfSensor = rrSensor;
                            rrSensor = temp;
                            break;
                        case 4: //交换左后和右前
                            temp = lrSensor;
                            lrSensor = rfSensor;
                            rfSensor = temp;
                            break;
                        case 5: //交换左后和右后
                            temp = lrSensor;
                            lrSensor = rrSensor;
                            rrSensor = temp;
                            break;
                        case 6: //交换右前和右后
                            temp = rfSensor;
                            rfSensor = rrSensor;
                            rrSensor = temp;
                            break;
                    }
                    // All four wheels are redrawn, not just the two swapped ones. An empty ID
                    // shows the placeholder and leaves that wheel's stored value in tireInfo
                    // unchanged.
                    if (!isSensorIdEmpty(lfSensor)) {
                        lfIdText.setText(lfSensor.getIDHexString());
                        tireInfo.setLFSensorId(lfSensor.getIDHexString());
                    } else {
                        lfIdText.setText(getString(R.string.tp_device_tire_id_empty));
                    }
                    if (!isSensorIdEmpty(lrSensor)) {
                        lrIdText.setText(lrSensor.getIDHexString());
                        tireInfo.setLRSensorId(lrSensor.getIDHexString());
                    } else {
                        lrIdText.setText(getString(R.string.tp_device_tire_id_empty));
                    }
                    if (!isSensorIdEmpty(rfSensor)) {
                        rfIdText.setText(rfSensor.getIDHexString());
                        tireInfo.setRFSensorId(rfSensor.getIDHexString());
                    } else {
                        rfIdText.setText(getString(R.string.tp_device_tire_id_empty));
                    }
                    if (!isSensorIdEmpty(rrSensor)) {
                        rrIdText.setText(rrSensor.getIDHexString());
                        tireInfo.setRRSensorId(rrSensor.getIDHexString());
                    } else {
                        rrIdText.setText(getString(R.string.tp_device_tire_id_empty));
                    }
                    // One save covers every wheel updated above.
                    deviceManager.saveDeviceInfo(tireInfo);

                    showSnack(getString(R.string.tp_device_setting_tire_exchange_success));
                } else { //交换过程失败置为成以前
                    // The reply is not an acknowledgement, so the positions swapped on confirm are
                    // restored and each sensor object again matches the field that holds it.
                    byte temp = from.getPosition();
                    from.setPosition(to.getPosition());
                    to.setPosition(temp);
                    showSnack(getString(R.string.tp_device_setting_tire_exchange_fail));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                // A transport failure undoes the position swap the same way a rejected reply does,
                // so a retry starts from the original positions.
                byte temp = from.getPosition();
                from.setPosition(to.getPosition());
                to.setPosition(temp);
                showSnack(getString(R.string.tp_device_setting_tire_exchange_fail));
            }
        });
    }

    /**
     * Set by any failed or unparseable read during the load chain; loadSensorIds checks it on
     * entry and stops the chain there.
     */
    private boolean netError;

    private void learnSensor(String IDString) {
        final List<SensorID> sensorWithNewPositionList = new ArrayList<>();
        // The learn command always carries four sensors in the order position 1, 2, 3, 4 (LF, RF,
        // RR, LR), with the new sensor placed in the slot of the selected wheel.
        if (selectedTag == TAG_LF_LEARN) {
            learnedSensor = new SensorID();
            learnedSensor.setPosition((byte) POS_LF);
            // Because the input dialog accepts exactly eight characters, this yields four bytes,
            // the length isSensorIdEmpty requires.
            learnedSensor.setID(ByteUtils.hexStringToBytes(IDString, false));
            sensorWithNewPositionList.add(learnedSensor);
            sensorWithNewPositionList.add(rfSensor);
            sensorWithNewPositionList.add(rrSensor);
            sensorWithNewPositionList.add(lrSensor);
        } else if (selectedTag == TAG_LR_LEARN) {
            learnedSensor = new SensorID();
            // Position byte 4 is the left-rear code, the same one used when reading lrSensor and
            // when matching an exchange target as the left rear.
            learnedSensor.setPosition((byte) 4);
            learnedSensor.setID(ByteUtils.hexStringToBytes(IDString, false));
            sensorWithNewPositionList.add(lfSensor);
            sensorWithNewPositionList.add(rfSensor);
            sensorWithNewPositionList.add(rrSensor);
            sensorWithNewPositionList.add(learnedSensor);
        } else if (selectedTag == TAG_RF_LEARN) {
            learnedSensor = new SensorID();
            learnedSensor.setPosition((byte) 2);
            learnedSensor.setID(ByteUtils.hexStringToBytes(IDString, false));
            sensorWithNewPositionList.add(lfSensor);
            sensorWithNewPositionList.add(learnedSensor);
            sensorWithNewPositionList.add(rrSensor);
            sensorWithNewPositionList.add(lrSensor);
        } else if (selectedTag == TAG_RR_LEARN) {
            learnedSensor = new SensorID();
            learnedSensor.setPosition((byte) 3);
            learnedSensor.setID(ByteUtils.hexStringToBytes(IDString, false));
            sensorWithNewPositionList.add(lfSensor);
            sensorWithNewPositionList.add(rfSensor);
            sensorWithNewPositionList.add(learnedSensor);
            sensorWithNewPositionList.add(lrSensor);
        }

        showLoading();
        // Nothing changes locally until the device acknowledges, so a failure only shows a message
        // and leaves all four fields as they were.
        sendData(TireCommandCodec.buildSetSensorIdInLearnModeCommand(sensorWithNewPositionList),
                new BleConnectManager.BleResponseHandler<byte[]>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        hideLoading();
                        showSnack(getString(R.string.tp_device_setting_tire_learn_fail));
                    }

                    @Override
                    public boolean isReady() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }

                    @Override
                    public void onResponse(byte[] response) {
                        hideLoading();
                        if (TireCommandCodec.isSensorIdInLearnModeAck(response)) {
                            // selectedTag is read again here, when the reply arrives, to pick
                            // which field takes learnedSensor.
                            if (selectedTag == TAG_LF_LEARN) {
                                lfSensor = learnedSensor;
                                // The exchange button is enabled only when the new ID counts as
                                // bound, and only a bound ID is written to tireInfo and saved.
                                if (isSensorIdEmpty(lfSensor)) {
                                    lfIdText.setText(getString(R.string.tp_device_tire_id_empty));
                                    lfExchangeButton.setEnabled(false);
                                } else {
                                    lfIdText.setText(lfSensor.getIDHexString());

                                    lfExchangeButton.setEnabled(true);


                                    tireInfo.setLFSensorId(lfSensor.getIDHexString());
                                    deviceManager.saveDeviceInfo(tireInfo);
                                }
                            } else if (selectedTag == TAG_LR_LEARN) {
                                lrSensor = learnedSensor;
                                if (isSensorIdEmpty(lrSensor)) {
                                    lrIdText.setText(getString(R.string.tp_device_tire_id_empty));
                                    lrExchangeButton.setEnabled(false);
                                } else {
                                    lrIdText.setText(lrSensor.getIDHexString());

                                    lrExchangeButton.setEnabled(true);
                                    tireInfo.setLRSensorId(lrSensor.getIDHexString());
                                    deviceManager.saveDeviceInfo(tireInfo);
                                }
                            } else if (selectedTag == TAG_RF_LEARN) {
                                rfSensor = learnedSensor;
                                if (isSensorIdEmpty(rfSensor)) {
                                    rfIdText.setText(getString(R.string.tp_device_tire_id_empty));
                                    rfExchangeButton.setEnabled(false);
                                } else {
                                    rfIdText.setText(rfSensor.getIDHexString());

                                    rfExchangeButton.setEnabled(true);
                                    tireInfo.setRFSensorId(rfSensor.getIDHexString());
                                    deviceManager.saveDeviceInfo(tireInfo);
                                }
                            } else if (selectedTag == TAG_RR_LEARN) {
                                rrSensor = learnedSensor;

                                if (isSensorIdEmpty(rrSensor)) {
                                    rrIdText.setText(getString(R.string.tp_device_tire_id_empty));
                                    rrExchangeButton.setEnabled(false);
                                } else {
                                    rrIdText.setText(rrSensor.getIDHexString());

                                    rrExchangeButton.setEnabled(true);
                                    tireInfo.setRRSensorId(rrSensor.getIDHexString());
                                    deviceManager.saveDeviceInfo(tireInfo);
                                }
                            }
                            showSnack(getString(R.string.tp_device_setting_tire_learn_success));
                        } else {
                            showSnack(getString(R.string.tp_device_setting_tire_learn_fail));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses when it opens the help screen for a learn button;
        // the dialog appears only if that screen returns RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            TextInputDialog textInputDialog = new TextInputDialog(this);
            textInputDialog.setTitle(getResources().getString(R.string.tp_device_setting_tire_learn_edit_tip));
            // Equal min and max lengths force exactly eight characters, i.e. four hex bytes.
            textInputDialog.setMaxLength(8);
            textInputDialog.setMinLength(8);
            textInputDialog.setHint(getResources().getString(R.string.tp_device_setting_tire_learn_edit_hint));
            textInputDialog.setListener(new TextInputDialog.TextInputListener() {
                @Override
                public void onTextInput(final String text) {
                    // These two inputs are the all-zero and all-0xFF IDs that isSensorIdEmpty
                    // treats as unbound; equalsIgnoreCase also rejects the lowercase form of the
                    // second.
                    if ("00000000".equals(text) || "FFFFFFFF".equalsIgnoreCase(text)) {
                        showSnack(getString(R.string.tp_device_setting_tire_learn_write_illegal));
                        return;
                    }

                    //校验输入是否为合法的十六进制
                    byte[] bytes = new byte[(text.length() + 1) / 2];
                    for (int i = 0; i < text.length(); i += 2) {
                        try {
                            // Math.min keeps the last substring in range when the length is odd;
                            // with eight characters every piece is a full pair, e.g. "1A2B3C4D"
                            // parses as 1A, 2B, 3C, 4D.
                            String bitString = text.substring(i, i + Math.min(2, text.length() - i));
                            // A non-hex pair such as "G1" throws here, which shows the error and
                            // returns before the confirm dialog opens.
                            bytes[i / 2] = (byte) Integer.parseInt(bitString, 16);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            showSnack(getString(R.string.tp_device_setting_tire_learn_write_illegal));
                            return;
                        }
                    }

                    // The typed text, not the parsed bytes, is what learnSensor converts and
                    // sends.
                    showLearnConfirmDialog(text);

                }
            });
            textInputDialog.show();
        }
    }

    private void showExchangeConfirmDialog(final SensorID from,
                                           final SensorID to,
                                           final int exchangeCase) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.tp_device_setting_tire_exchange_confirm));

        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //交换修改位置
                byte temp = from.getPosition();
                // The position bytes are swapped on the objects before sending because
                // exchangeSensors builds its command from them; its reply handler swaps them back
                // if the device does not acknowledge.
                from.setPosition(to.getPosition());
                to.setPosition(temp);
                exchangeSensors(from, to, exchangeCase);
            }
        });
        messageDialog.show();
    }

    private void showLearnConfirmDialog(final String IdString) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.tp_device_setting_tire_learn_confirm));

        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // IdString reaches learnSensor only after the hex and all-zero/all-FF checks in
                // onActivityResult.
                learnSensor(IdString);
            }
        });
        messageDialog.show();

    }

    //依次读取左前、左后、右前、右后的传感器ID
    public void loadSensorIds(final int step) {
        // Checked before the step test, so one failed read stops the chain at the next call and
        // shows the error state instead of the wheel layout. For example, a failure at step 1 sets
        // the flag, and the call for step 2 returns here without sending.
        if (netError) {
            hideLoading();
            tireContentView.setVisibility(View.GONE);
            showErrorState(ContextCompat.getDrawable(this, com.mibetro.midrive.base.R.mipmap.ic_base_net_error)
                    , getString(R.string.tp_device_setting_net_fail));
            return;
        }

        // After the fourth reply (step 3) the chain lands here, hides the loading indicator and
        // fills all four texts, using the placeholder for any unbound ID.
        if (step > 3) {
            hideLoading();
            tireContentView.setVisibility(View.VISIBLE);
            lfIdText.setText(isSensorIdEmpty(lfSensor) ? getString(R.string.tp_device_tire_id_empty) : lfSensor.getIDHexString());
            lrIdText.setText(isSensorIdEmpty(lrSensor) ? getString(R.string.tp_device_tire_id_empty) : lrSensor.getIDHexString());
            rfIdText.setText(isSensorIdEmpty(rfSensor) ? getString(R.string.tp_device_tire_id_empty) : rfSensor.getIDHexString());
            rrIdText.setText(isSensorIdEmpty(rrSensor) ? getString(R.string.tp_device_tire_id_empty) : rrSensor.getIDHexString());
            return;
        }

        if (step == 0) {
            // Each step sends one request and, from its callback, calls the next step, so the four
            // reads are strictly one after another.
            sendData(TireCommandCodec.buildGetSensorIdCommand((byte) POS_LF), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    netError = true;
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    // A reply that does not parse leaves the field null and sets netError; the
                    // recursive call below then ends the chain with the error state.
                    lfSensor = TireCommandCodec.parseSensorId(response);
                    if (lfSensor == null) {
                        netError = true;
                    } else {
                        tireInfo.setLFSensorId(lfSensor.getIDHexString());
                        deviceManager.saveDeviceInfo(tireInfo);
                    }
                    loadSensorIds(step + 1);
                }
            });
        } else if (step == 1) {
            // This step requests position byte 4 (the value of POS_RF) and stores the reply in
            // lrSensor, the same byte that learnSensor assigns to the left rear.
            sendData(TireCommandCodec.buildGetSensorIdCommand((byte) POS_RF), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    netError = true;
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    lrSensor = TireCommandCodec.parseSensorId(response);
                    if (lrSensor == null) {
                        netError = true;
                    } else {
                        tireInfo.setLRSensorId(lrSensor.getIDHexString());
                        deviceManager.saveDeviceInfo(tireInfo);
                    }
                    loadSensorIds(step + 1);
                }
            });
        } else if (step == 2) {
            // Position byte 2 is read into rfSensor, matching the right-front byte used by
            // learnSensor and the exchange matching.
            sendData(TireCommandCodec.buildGetSensorIdCommand((byte) 2), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    netError = true;
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    rfSensor = TireCommandCodec.parseSensorId(response);
                    if (rfSensor == null) {
                        netError = true;
                    } else {
                        tireInfo.setRFSensorId(rfSensor.getIDHexString());
                        deviceManager.saveDeviceInfo(tireInfo);
                    }
                    loadSensorIds(step + 1);
                }
            });
        } else if (step == 3) {
            // Position byte 3 is read into rrSensor; the next call, with step 4, ends the chain.
            sendData(TireCommandCodec.buildGetSensorIdCommand((byte) 3), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    netError = true;
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    rrSensor = TireCommandCodec.parseSensorId(response);
                    if (rrSensor == null) {
                        netError = true;
                    } else {
                        tireInfo.setRRSensorId(rrSensor.getIDHexString());
                        deviceManager.saveDeviceInfo(tireInfo);
                    }
                    loadSensorIds(step + 1);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before the switch because later dialogs and BLE replies read selectedTag rather
        // than the clicked view.
        selectedTag = (int) v.getTag();
        switch ((int) v.getTag()) {
            case TAG_LF_LEARN:
            case TAG_LR_LEARN:
            case TAG_RF_LEARN:
            case TAG_RR_LEARN:
                // The help screen's result comes back to onActivityResult under request code 1,
                // which opens the ID input.
                startActivityForResult(newIntent(DeviceEnterHelpActivity.class), 1);
                break;
            case TAG_LF_EXCHANGE:
            case TAG_LR_EXCHANGE:
            case TAG_RF_EXCHANGE:
            case TAG_RR_EXCHANGE:
                final List<String> infoList = new ArrayList<>();
                final List<SensorID> sensorList = new ArrayList<>();
                // infoList and sensorList are built in step so that a dialog index picks the
                // matching sensor; each case lists the other three wheels, with unbound ones shown
                // as such.
                if (selectedTag == TAG_LF_EXCHANGE) {
                    infoList.add(getString(R.string.tp_device_tire_rf, !isSensorIdEmpty(rfSensor) ? rfSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(rfSensor);
                    infoList.add(getString(R.string.tp_device_tire_lr, !isSensorIdEmpty(lrSensor) ? lrSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(lrSensor);
                    infoList.add(getString(R.string.tp_device_tire_rr, !isSensorIdEmpty(rrSensor) ? rrSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(rrSensor);
                } else if (selectedTag == TAG_LR_EXCHANGE) {
                    infoList.add(getString(R.string.tp_device_tire_lf, !isSensorIdEmpty(lfSensor) ? lfSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(lfSensor);
                    infoList.add(getString(R.string.tp_device_tire_rf, !isSensorIdEmpty(rfSensor) ? rfSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(rfSensor);
                    infoList.add(getString(R.string.tp_device_tire_rr, !isSensorIdEmpty(rrSensor) ? rrSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(rrSensor);
                } else if (selectedTag == TAG_RF_EXCHANGE) {
                    infoList.add(getString(R.string.tp_device_tire_lf, !isSensorIdEmpty(lfSensor) ? lfSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(lfSensor);
                    infoList.add(getString(R.string.tp_device_tire_lr, !isSensorIdEmpty(lrSensor) ? lrSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(lrSensor);
                    infoList.add(getString(R.string.tp_device_tire_rr, !isSensorIdEmpty(rrSensor) ? rrSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(rrSensor);
                } else if (selectedTag == TAG_RR_EXCHANGE) {
                    infoList.add(getString(R.string.tp_device_tire_lf, !isSensorIdEmpty(lfSensor) ? lfSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(lfSensor);
                    infoList.add(getString(R.string.tp_device_tire_rf, !isSensorIdEmpty(rfSensor) ? rfSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(rfSensor);
                    infoList.add(getString(R.string.tp_device_tire_lr, !isSensorIdEmpty(lrSensor) ? lrSensor.getIDHexString() : getString(R.string.tp_device_tire_id_unbind)));
                    sensorList.add(lrSensor);
                }
                ExchangeSelectDialog dialog = new ExchangeSelectDialog(this);
                dialog.setTitle(getString(R.string.tp_device_tire_exchange_quest));
                dialog.setItems(infoList, 1);
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorID from;
                        // The target comes from the index chosen in the dialog, and its position
                        // byte, not its list index, decides the pair code below.
                        SensorID to = sensorList.get(dialog.getSelectedPosition());
                        if (selectedTag == TAG_LF_EXCHANGE) {
                            from = lfSensor;
                            // Position byte 4 is the left rear here, so the LF button maps to pair
                            // 1 (LF and LR), 2 (LF and RF) or 3 (LF and RR), the same numbering as
                            // the switch in exchangeSensors.
                            if (to.getPosition() == 4) {       //与左后交换
                                exchangeCase = 1;
                            } else if (to.getPosition() == 2) { //与右前交换
                                exchangeCase = 2;
                            } else if (to.getPosition() == 3) { //与右后交换
                                exchangeCase = 3;
                            }
                        } else if (selectedTag == TAG_LR_EXCHANGE) {
                            from = lrSensor;
                            // From the left rear, position 1 is the left front (pair 1), 2 the
                            // right front (pair 4) and 3 the right rear (pair 5).
                            if (to.getPosition() == 1) {
                                exchangeCase = 1;
                            } else if (to.getPosition() == 2) {
                                exchangeCase = 4;
                            } else if (to.getPosition() == 3) {
                                exchangeCase = 5;
                            }
                        } else if (selectedTag == TAG_RF_EXCHANGE) {
                            from = rfSensor;
                            // From the right front, position 1 is the left front (pair 2), 4 the
                            // left rear (pair 4) and 3 the right rear (pair 6).
                            if (to.getPosition() == 1) {
                                exchangeCase = 2;
                            } else if (to.getPosition() == 4) {
                                exchangeCase = 4;
                            } else if (to.getPosition() == 3) {
                                exchangeCase = 6;
                            }
                        } else if (selectedTag == TAG_RR_EXCHANGE) {
                            from = rrSensor;
                            // From the right rear, position 1 is the left front (pair 3), 4 the
                            // left rear (pair 5) and 2 the right front (pair 6).
                            if (to.getPosition() == 1) {
                                exchangeCase = 3;
                            } else if (to.getPosition() == 4) {
                                exchangeCase = 5;
                            } else if (to.getPosition() == 2) {
                                exchangeCase = 6;
                            }
                        } else {
                            // A tag that is not an exchange tag closes the dialog without sending
                            // anything.
                            dialog.dismiss();
                            return;
                        }
                        // No command is sent yet; the confirm dialog swaps the position bytes and
                        // calls exchangeSensors only if the user confirms.
                        showExchangeConfirmDialog(from, to, exchangeCase);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

        }
    }
}

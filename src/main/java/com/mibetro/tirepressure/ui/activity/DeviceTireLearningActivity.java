/*
 * Runs a learn-mode session for one tire position. On create it reads the chosen position and the
 * current sensor ids from the intent, shows a prompt with colored parts, and sends a learn-mode
 * command. A reply carrying 1 marks learn mode as active. After that, a notification with command
 * 0x11 carries a learned id and opens a confirmation dialog. Confirming sends all four ids with
 * the learned one swapped into the chosen slot. An acknowledgement returns the id to the caller
 * with RESULT_OK. The notify listener is set on the BleConnectManager in onCreate and cleared in
 * onDestroy.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleConnectManager;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import tirepressure.TireCommandCodec;

public class DeviceTireLearningActivity extends BaseDeviceConnectActivity {
    private TextView tipView;
    private BleConnectManager bleManager;

    /**
     * Set only by a learn-mode reply whose data is 1. It gates both the back-press confirmation
     * and the success dialog.
     */
    private boolean learnSucceeded;
    /**
     * Hex id string from the latest 0x11 notification. It is overwritten on each one, even when no
     * dialog opens.
     */
    private String learnedId;

    private String positionName;
    private String learningText;
    private SpannableString spannedText;

    private MessageDialog failDialog;
    private MessageDialog successDialog;

    /**
     * Four hex id strings. bindSensors reads indexes 0 to 3, so the list must hold at least four
     * entries.
     */
    private ArrayList<String> sensorIds;
    private int selectPosition;

    @Override
    public void onBackPressedSupport() {

        // Once learn mode is active, back asks for confirmation before finishing. The check at the
        // next line stops a second dialog from stacking while one is showing.
        if (learnSucceeded) {
            if (null != failDialog && failDialog.isShowing()) return;

            failDialog = new MessageDialog(this);
            failDialog.setMessage(getString(R.string.tp_device_learn_fail_msg));
            failDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failDialog.dismiss();
                }
            });
            failDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failDialog.dismiss();
                    finish();
                }
            });
            failDialog.show();
        } else {
            // Before the device confirms learn mode, back behaves normally.
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectPosition = getIntent().getIntExtra("select", 0);
        sensorIds = getIntent().getStringArrayListExtra("list");

        setContentView(R.layout.tp_activity_tire_learning);
        setTitle(R.string.tp_device_setting_learn_mode);

        // Each of the values 1 to 4 picks its own position label.
        if (selectPosition == 1) {
            positionName = getString(R.string.tp_device_learn_lf);
        } else if (selectPosition == 2) {
            positionName = getString(R.string.tp_device_learn_rf);
        } else if (selectPosition == 3) {
            positionName = getString(R.string.tp_device_learn_lr);
        } else if (selectPosition == 4) {
            positionName = getString(R.string.tp_device_learn_rr);
        }
        // The label is formatted into the prompt. initViews then finds the label in this text to
        // color it.
        learningText = getString(R.string.tp_device_learnning, positionName);
        spannedText = new SpannableString(learningText);

        // The listener is attached before startLearning sends the command, so notifications
        // arriving after the request reach this activity.
        bleManager = BleConnectManager.getInstance(this, getCurrentDeviceId(), getConnectKey());
        bleManager.setNotifyListener(notifyListener);
        initViews();
        startLearning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops notifications from opening dialogs on a destroyed activity.
        bleManager.setNotifyListener(null);
        notifyListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while the activity is in the foreground. onPause turns it off
        // again.
        tipView.setKeepScreenOn(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tipView.setKeepScreenOn(false);
    }

    private void startLearning() {

        // Argument 1 enters learn mode, and the reply data is read as an Integer. Failures are
        // ignored, so learnSucceeded stays false: back then leaves directly and learned ids never
        // open the dialog.
        sendData(TireCommandCodec.buildSetLearnModeCommand(1), new BleConnectManager.BleResponseHandler<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                BleNotifyResult result = new BleNotifyResult(data);
                if (null != result.getData() && (Integer) result.getData() == 1) {
                    learnSucceeded = true;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public boolean isReady() {
                // The handler is ready until the activity reaches DESTROYED.
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

        });
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.text);

        // Colors the label with the accent color, from its first occurrence in the text to its
        // end.
        spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                com.mibetro.midrive.base.R.color.colorAccent)), learningText.indexOf(positionName), learningText.indexOf(positionName) + positionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors everything from the first newline to the end of the text yellow.
        spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tp_text_color_yellow)), learningText.indexOf("\n"), learningText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipView.setText(spannedText);
        tipView.setKeepScreenOn(true);
    }

    private BleConnectManager.NotifyListener notifyListener = new BleConnectManager.NotifyListener() {

        @Override
        public void onData(byte[] data) {

            BleNotifyResult result = new BleNotifyResult(data);
            // Only command 0x11 is handled; every other notification is dropped.
            if (result.getCmd() == 0x11) {
                learnedId = (String) result.getData();
                // Ids that arrive before learn mode is confirmed are stored but do not open the
                // dialog.
                if (learnSucceeded && learnedId != null) {
                    if (null != successDialog && successDialog.isShowing()) return;

                    successDialog = new MessageDialog(DeviceTireLearningActivity.this);
                    successDialog.setMessage(getString(R.string.tp_device_learn_success_msg, positionName, learnedId));
                    successDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            successDialog.dismiss();
                        }
                    });
                    successDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindSensors();
                            successDialog.dismiss();
                        }
                    });
                    // The dialog cannot be dismissed by tapping outside it, so the user must
                    // choose cancel or confirm.
                    successDialog.setCancelable(false);
                    successDialog.show();
                }
            }
        }
    };

    /**
     * Shows loading, builds one entry per list index, and maps indexes 0, 1, 2 and 3 to position
     * bytes 1, 2, 4 and 3.
     */
    private void bindSensors() {
        showLoading();

        List<SensorID> ids = new ArrayList<>();

        SensorID id1 = new SensorID();
        id1.setID(ByteUtils.hexStringToBytes(sensorIds.get(0), false));
        id1.setPosition((byte) 1);

        SensorID id2 = new SensorID();
        id2.setID(ByteUtils.hexStringToBytes(sensorIds.get(1), false));
        id2.setPosition((byte) 2);

        SensorID id3 = new SensorID();
        id3.setID(ByteUtils.hexStringToBytes(sensorIds.get(2), false));
        id3.setPosition((byte) 4);

        SensorID id4 = new SensorID();
        id4.setID(ByteUtils.hexStringToBytes(sensorIds.get(3), false));
        id4.setPosition((byte) 3);

        // Replaces only the selected slot with the learned id. For example, selectPosition 3
        // replaces id3, which carries position byte 4. Any other value leaves all four ids
        // unchanged.
        if (selectPosition == 1) {
            id1.setID(ByteUtils.hexStringToBytes(learnedId, false));
        } else if (selectPosition == 2) {
            id2.setID(ByteUtils.hexStringToBytes(learnedId, false));
        } else if (selectPosition == 3) {
            id3.setID(ByteUtils.hexStringToBytes(learnedId, false));
        } else if (selectPosition == 4) {
            id4.setID(ByteUtils.hexStringToBytes(learnedId, false));
        }

        // sent in order of the position byte
        ids.add(id1);
        ids.add(id2);
        ids.add(id4);
        ids.add(id3);
        // The loading indicator is hidden on every response. Only an acknowledgement shows
        // success, returns the learned id under the extra "id" and finishes. Any other response
        // leaves the user on this screen.
        sendData(TireCommandCodec.buildSetSensorIdInLearnModeCommand(ids), new BleConnectManager.BleResponseHandler<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                hideLoading();
                if (TireCommandCodec.isSensorIdInLearnModeAck(data)) {
                    showSnack(getString(R.string.tp_device_bind_success));
                    setResult(RESULT_OK, new Intent().putExtra("id", learnedId));
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the activity stays open, so the user can confirm the dialog again
                // when it next appears.
                hideLoading();
                showSnack(getString(R.string.tp_device_bind_fail));
            }

            @Override
            public boolean isReady() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

        });
    }
}

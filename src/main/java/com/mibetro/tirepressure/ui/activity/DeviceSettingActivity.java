/*
 * Shows the settings list for the current tire-pressure device and sends the matching commands
 * over BLE. On create it fixes three navigation rows, then runs three read commands one after
 * another: LCD backlight, G-sensor sensitivity, then learn mode. Each read whose reply carries
 * non-negative data adds a row, and the list is drawn when the chain ends. The shared itemTypes
 * list drives both the adapter's row count and each row's look and tap action by position.
 * gsensorSetting and lcdSetting hold the values read from the device and are replaced by the
 * replies to set commands; the connection is dropped on back press and on destroy.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleConnectManager;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDeviceInfo;

import tirepressure.TireCommandCodec;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * Row type codes stored in itemTypes; the values only identify rows, so the on-screen order is
     * the order in which codes are appended, not their numeric order.
     */
    private static final int ITEM_PRESSURE = 0;
    private static final int ITEM_TEMPERATURE = 1;
    private static final int ITEM_TIRE = 2;
    private static final int ITEM_RESET = 3;
    private static final int ITEM_GSENSOR = 4;
    private static final int ITEM_LCD = 5;
    private static final int ITEM_LEARN_MODE = 6;

    /**
     * Ordered row types, one per visible row; adapter position i shows itemTypes.get(i).
     */
    private List<Integer> itemTypes = new ArrayList<>();
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Set once the hidden reset row has been revealed, so further title-bar taps are ignored and
     * the row is not appended twice.
     */
    private boolean resetEnabled;
    /**
     * Sliding window of the last five tap times in uptime milliseconds, oldest at index 0; unused
     * slots stay 0.
     */
    long[] clickTimestamps = new long[5];

    /**
     * Both stay null until the matching read reply gives a non-negative value; a row that unboxes
     * them is only added after that.
     */
    private Integer gsensorSetting;
    private Integer lcdSetting;

    private DatabaseService deviceManager;
    private DBDeviceInfo deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DatabaseService.getInstance(this);
        // Looks up the stored record for the device id supplied by the base class.
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());

        setContentView(R.layout.tp_activity_setting);
        setTitle(R.string.tp_setting);
        // Blank-labelled title-bar button whose taps come to onClick below, where they count
        // towards revealing the reset row.
        setNextButton("  ", this);

        initRecyclerView();

        // The spinner stays up until loadSettingStep passes step 2, so the list is not drawn
        // half-built.
        showLoading();

        // These three rows are always present and come first; rows found by the reads are appended
        // after them.
        itemTypes.add(ITEM_PRESSURE);
        itemTypes.add(ITEM_TEMPERATURE);
        itemTypes.add(ITEM_TIRE);
        loadSettingStep(0);
    }

    /**
     * Step chain: each reply or failure calls the next step, so only one read is in flight at a
     * time and rows are appended in the fixed order LCD, G-sensor, learn mode. A failed read just
     * skips its row, so the chain always reaches step 3 and the list is shown. Example: LCD
     * replies 1, G-sensor fails, learn mode replies 0, giving rows pressure, temperature, tire,
     * LCD, learn mode.
     */
    private void loadSettingStep(int step) {
        if (step > 2) {
            //展示
            dismissLoading();
            refreshItems();
            return;
        }
        if (step == 0) {
            //读取当前灯光设置项
            sendData(TireCommandCodec.buildGetLcdBackLightCommand(), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int responseCode, String msg) {
                    loadSettingStep(step + 1);
                }

                @Override
                public boolean isReady() {
                    // Reports whether the activity is still alive, for the BLE layer to consult
                    // before delivering this reply.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] responseData) {
                    BleNotifyResult notifyResult = new BleNotifyResult(responseData);
                    // A null or negative value means the device gave no usable setting, so the row
                    // stays hidden; the same check is used by the next two steps.
                    if (notifyResult.getData() != null && (int) notifyResult.getData() >= 0) {
                        lcdSetting = (Integer) notifyResult.getData();
                        itemTypes.add(ITEM_LCD);
                    }
                    loadSettingStep(step + 1);
                }
            });
        } else if (step == 1) {
            //读取当前gsensor设置项
            sendData(TireCommandCodec.buildGetGSensorSensitivityCommand(), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int responseCode, String msg) {
                    loadSettingStep(step + 1);
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] responseData) {
                    BleNotifyResult notifyResult = new BleNotifyResult(responseData);
                    if (notifyResult.getData() != null && (int) notifyResult.getData() >= 0) {
                        gsensorSetting = (Integer) notifyResult.getData();
                        itemTypes.add(ITEM_GSENSOR);
                    }
                    loadSettingStep(step + 1);
                }
            });
        } else if (step == 2) {
            //读取当前学习模式
            sendData(TireCommandCodec.buildGetLearnModeCommand(), new BleConnectManager.BleResponseHandler<byte[]>() {
                @Override
                public void onFailure(int responseCode, String msg) {
                    loadSettingStep(step + 1);
                }

                @Override
                public boolean isReady() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] responseData) {
                    BleNotifyResult notifyResult = new BleNotifyResult(responseData);
                    if (notifyResult.getData() != null && (int) notifyResult.getData() >= 0) {
                        // Only the row is added here; the learn-mode value itself is not kept,
                        // because that row only opens another screen.
                        itemTypes.add(ITEM_LEARN_MODE);
                    }
                    loadSettingStep(step + 1);
                }
            });
        }
    }

    /**
     * One row layout and a linear list; the adapter reads itemTypes directly, so any change to
     * that list must be followed by a notify call.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Drops the BLE link when leaving by back press; onDestroy disconnects again for every
        // other way the screen closes.
        disconnect();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.mibetro.midrive.base.R.id.title_bar_next) {
            if (!resetEnabled) {
                // five taps within 3 seconds reveal the reset item
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 3 * 1000) {
                    resetEnabled = true;
                    // The reset row is appended at the end of the current list and redrawn at
                    // once.
                    itemTypes.add(ITEM_RESET);
                    adapter.notifyDataSetChanged();
                    // Clearing the window means the next reveal would need five fresh taps.
                    for (int j = 0; j < clickTimestamps.length; j++) {
                        clickTimestamps[j] = 0;
                    }
                }
            }
        }
    }

    /**
     * Factory reset: success is reported only when the reply is the reset acknowledgement; any
     * other reply or a send failure shows the failure message.
     */
    private void sendResetCommand() {
        showLoading();
        sendData(TireCommandCodec.buildFactoryResetCommand(), new BleConnectManager.BleResponseHandler<byte[]>() {
            @Override
            public void onFailure(int responseCode, String msg) {
                dismissLoading();
                showSnack(getString(R.string.tp_device_setting_fail));
            }

            @Override
            public boolean isReady() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] responseData) {
                dismissLoading();
                if (TireCommandCodec.isFactoryResetAck(responseData)) {
                    showSnack(getString(R.string.tp_device_setting_success));
                } else {
                    showSnack(getString(R.string.tp_device_setting_fail));
                }
            }
        });
    }

    /**
     * Sets G-sensor sensitivity to level, the position picked in the dialog (0 or 1).
     */
    private void sendGsensorSetting(int level) {
        showLoading();
        sendData(TireCommandCodec.buildSetGSensorSensitivityCommand(level), new BleConnectManager.BleResponseHandler<byte[]>() {
            @Override
            public void onFailure(int responseCode, String msg) {
                dismissLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public boolean isReady() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] responseData) {
                dismissLoading();
                BleNotifyResult bleResult = new BleNotifyResult(responseData);
                // A reply for a different command dismisses the spinner without a message and
                // leaves the stored value unchanged.
                if (bleResult.getCmd() == TireCommandCodec.CMD_SET_GSENSOR_SENSITIVITY) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    // The stored value comes from the device reply, not from the requested level,
                    // so the row shows what the device reports.
                    gsensorSetting = (Integer) bleResult.getData();
                    // Redraws only the G-sensor row, found by its type code in itemTypes.
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_GSENSOR));
                }
            }
        });
    }

    /**
     * Same flow as sendGsensorSetting, for the LCD setting and its row.
     */
    private void sendLcdSetting(int level) {
        showLoading();
        sendData(TireCommandCodec.buildSetLcdCommand(level), new BleConnectManager.BleResponseHandler<byte[]>() {
            @Override
            public void onFailure(int responseCode, String msg) {
                dismissLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public boolean isReady() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] responseData) {
                dismissLoading();
                BleNotifyResult bleResult = new BleNotifyResult(responseData);
                if (bleResult.getCmd() == TireCommandCodec.CMD_SET_LCD) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    lcdSetting = (Integer) bleResult.getData();
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_LCD));
                }
            }
        });
    }

    /**
     * Called once the read chain ends, to draw every row added during loading.
     */
    private void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    /**
     * Row holder that looks up its row type from its adapter position at bind and at tap time, so
     * bind and onClick must read the same itemTypes list the adapter counts.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        Switch switchView;
        ImageView arrowView;
        View dividerView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
            switchView = itemView.findViewById(R.id.switch_btn);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }

        /**
         * Navigation rows show only the arrow; the LCD and G-sensor rows also show the current
         * value as text.
         */
        public void bind() {
            int type = itemTypes.get(getAdapterPosition());
            switch (type) {
                case ITEM_PRESSURE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_pressure);
                    break;
                case ITEM_TEMPERATURE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_temperature);
                    break;
                case ITEM_TIRE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_tire);
                    break;
                case ITEM_RESET:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_reset);
                    break;
                case ITEM_GSENSOR: {
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_gsener);
                    // Value 1 shows the second label and 0 the first, matching the dialog option
                    // order below; any other value leaves the text unchanged.
                    if (gsensorSetting == 1) {
                        valueView.setText(R.string.tp_device_setting_gsener_value2);
                    } else if (gsensorSetting == 0) {
                        valueView.setText(R.string.tp_device_setting_gsener_value1);
                    }
                }
                break;
                case ITEM_LCD: {
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_lcd);
                    if (lcdSetting == 1) {
                        valueView.setText(R.string.tp_device_setting_lcd_value2);
                    } else if (lcdSetting == 0) {
                        valueView.setText(R.string.tp_device_setting_lcd_value1);
                    }
                }
                break;
                case ITEM_LEARN_MODE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_learn_mode);
                    break;
            }
            // Hides the divider on the last row only. Example: with six rows, position 5 is not
            // less than 5, so its divider is gone.
            dividerView.setVisibility(getAdapterPosition() >= itemTypes.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The type at the tapped position decides the action: open a screen, or show a dialog
            // that may send a command.
            int type = itemTypes.get(getAdapterPosition());
            switch (type) {
                case ITEM_PRESSURE:
                    startActivity(newIntent(DevicePressureSettingActivity.class));
                    break;
                case ITEM_TEMPERATURE:
                    startActivity(newIntent(DeviceTireTemperatureSettingActivity.class));
                    break;
                case ITEM_TIRE:
                    startActivity(newIntent(DeviceTireActivity.class));
                    break;
                case ITEM_RESET: {
                    // The reset command is sent only from the confirm button; cancel has no
                    // listener, so it simply closes the dialog.
                    MessageDialog messageDialog = new MessageDialog(DeviceSettingActivity.this);
                    messageDialog.setMessage(getString(R.string.tp_device_setting_reset_alert));
                    messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendResetCommand();
                        }
                    });
                    messageDialog.show();
                }
                break;
                case ITEM_GSENSOR: {
                    SelectDialog selectDialog = new SelectDialog(DeviceSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.tp_device_setting_gsener));
                    // Option index equals the device value, so position 0 is value 0 and position
                    // 1 is value 1; the current value is passed as the preselected index.
                    List<String> names = new ArrayList<>();
                    List<String> subNames = new ArrayList<>();
                    names.add(getString(R.string.tp_device_setting_gsener_value1));
                    names.add(getString(R.string.tp_device_setting_gsener_value2));
                    subNames.add(getString(R.string.tp_device_setting_gsener_value1_detail));
                    subNames.add(getString(R.string.tp_device_setting_gsener_value2_detail));
                    selectDialog.setConfirmMode(true);
                    selectDialog.setOptionsWithSubOptionsAndSelected(names, subNames, gsensorSetting);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Choosing the value already set sends nothing.
                            if (gsensorSetting != position) {
                                sendGsensorSetting(position);
                            }
                        }
                    });
                    selectDialog.show();
                }
                break;
                case ITEM_LCD: {
                    SelectDialog selectDialog = new SelectDialog(DeviceSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.tp_device_setting_lcd));
                    List<String> names = new ArrayList<>();
                    List<String> subNames = new ArrayList<>();
                    names.add(getString(R.string.tp_device_setting_lcd_value1));
                    names.add(getString(R.string.tp_device_setting_lcd_value2));
                    subNames.add(getString(R.string.tp_device_setting_lcd_value1_detail));
                    subNames.add(getString(R.string.tp_device_setting_lcd_value2_detail));
                    selectDialog.setConfirmMode(true);
                    // Same option-to-value mapping as the G-sensor dialog, with the current LCD
                    // value preselected.
                    selectDialog.setOptionsWithSubOptionsAndSelected(names, subNames, lcdSetting);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            if (lcdSetting != position) {
                                sendLcdSetting(position);
                            }
                        }
                    });
                    selectDialog.show();
                }
                break;
                case ITEM_LEARN_MODE:
                    startActivity(newIntent(DeviceTireLearnActivity.class));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Single view type; the row count always equals itemTypes.size(), and each holder binds itself
     * from its own position.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }
    }

}

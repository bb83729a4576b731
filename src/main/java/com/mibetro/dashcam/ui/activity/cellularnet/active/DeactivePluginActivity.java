/*
 * Shows the details of an activated cellular plugin and lets the user deactivate it. The device
 * and the plugin detail arrive as JSON strings, from saved state or from the intent. They are
 * parsed and a camera model is matched, then initViews builds the setting rows that the inner
 * adapter renders. Deactivation is confirmed in a dialog and then sent to a service that unbinds
 * the plugin. On success the local device record is reset and saved, a local broadcast and a bus
 * event are sent, RESULT_OK is set and the activity finishes.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginDebindService;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.apn.ApnAutoActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.apn.ApnManualActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

public class DeactivePluginActivity extends BaseActivity {

    private static final String TAG = "DeactivePluginActivity";

    /**
     * Both keys hold JSON strings and are used for the intent extras and for the saved instance
     * state.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_BRIEF = "brief";

    private DBDevice device;
    private SimPluginDetail pluginDetail;
    private RecyclerView recyclerView;
    private View deactiveButton;
    private SettingsAdapter adapter;
    private DashCam cam;

    /**
     * Built once in initViews; the adapter reads rows by position.
     */
    private final List<SettingItem> items = new ArrayList<>();

    /**
     * The progress dialog is hidden in both callbacks. On error the message is shown in a snackbar
     * and the device record and the screen stay as they were. The request needs both device and
     * pluginDetail to have been parsed for their ids.
     */
    private void deactivate() {
        showProgressDialog();
        new SimPluginDebindService(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                hideProgressDialog();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean val) {
                hideProgressDialog();
                showToast(R.string.dc_4g_plugin_deactive_success);
                // Set before finish so the caller receives RESULT_OK. The local record is then
                // marked inactive: both status values go to 0, the 4G channel is cleared and the
                // record is saved.
                setResult(RESULT_OK);
                device.setSimPluginActiveStatus(0);
                device.setDeviceStatus(0);
                device.setChannel4G(null);
                DeviceDatabase.getInstance(DeactivePluginActivity.this).saveDevice(device);
                // Announces the deactivation to local receivers of this action, then posts a
                // refresh event on the "auto_refresh" channel.
                LocalBroadcastManager.getInstance(DeactivePluginActivity.this)
                        .sendBroadcast(new Intent("action.plugin.4g.inactive"));
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                finish();
            }
        }).debindSimPlugin(device.getDeviceId(), pluginDetail.getPluginDeviceId());
    }

    /**
     * Row order is channel, IMEI when present, diagnosis, and then the two APN rows only for the
     * general device type. The title set in onCreate is replaced here by the plugin name from the
     * camera.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        deactiveButton = findViewById(R.id.deactive);

        setTitle(cam.simPluginInfo().name);
        items.add(new SettingItem(getString(R.string.dc_4g_plugin_channel), String.valueOf(pluginDetail.getPluginDeviceChannel())));
        if (!TextUtils.isEmpty(pluginDetail.getImei())) {
            // The IMEI row has no arrow; tapping it copies the IMEI to the clipboard.
            items.add(new SettingItem(getString(R.string.dc_4g_plugin_imei), pluginDetail.getImei(), view -> copyImei(view)));
        }
        // Navigation rows carry no value text and show an arrow.
        items.add(new SettingItem(getString(R.string.dc_4g_diagnosis), true, view -> openDiagnosis(view)));
        if (DashCamUtils.isGeneralDeviceType()) {
            items.add(new SettingItem(getString(R.string.dc_apn_auto_sync), true, this::openApnAuto));
            items.add(new SettingItem(getString(R.string.dc_apn_manual), true, this::openApnManual));
        }

        adapter = new SettingsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        deactiveButton.setOnClickListener(this::showDeactivateDialog);
    }

    private void copyImei(View view) {
        DashCamUtils.copyToClipboard(pluginDetail.getImei());
        showToast(R.string.dc_copy_to_system_board);
    }

    /**
     * Each navigation row passes the device id to its screen under the extra key "deviceId".
     */
    private void openDiagnosis(View view) {
        Intent intent = new Intent(this, DiagnosisActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }

    private void openApnAuto(View view) {
        Intent intent = new Intent(this, ApnAutoActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }

    private void openApnManual(View view) {
        Intent intent = new Intent(this, ApnManualActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }

    private void onConfirmDeactivate(View view) {
        deactivate();
    }

    /**
     * The cancel button has no listener, so only confirm starts the deactivation request.
     */
    private void showDeactivateDialog(View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_4g_plugin_deactive));
        dialog.setMessage(getString(R.string.dc_4g_plugin_deactive_alert));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onConfirmDeactivate);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_plugin_about);
        setContentView(R.layout.dc_fragment_4g_deactive);

        String deviceJson;
        String briefJson;
        // A recreated activity reads the JSON it stored in onSaveInstanceState instead of the
        // intent extras.
        if (savedInstanceState != null) {
            deviceJson = savedInstanceState.getString(EXTRA_DEVICE);
            briefJson = savedInstanceState.getString(EXTRA_BRIEF);
        } else {
            deviceJson = getIntent().getStringExtra(EXTRA_DEVICE);
            briefJson = getIntent().getStringExtra(EXTRA_BRIEF);
        }

        // A missing or empty device extra closes the screen before any view is set up.
        if (TextUtils.isEmpty(deviceJson)) {
            AppLogger.warnTag(TAG, " no device extra ");
            finish();
            return;
        }

        device = JsonUtils.fromString(deviceJson, DBDevice.class);
        pluginDetail = JsonUtils.fromString(briefJson, SimPluginDetail.class);
        cam = DashCamRegistry.getInstance(this).findByDevice(device);
        // Colors the status and navigation bars to match the page background.
        ImmersionBar.with(this)
                .statusBarColor(R.color.dc_bg_color_f7f7f7)
                .navigationBarColor(R.color.dc_bg_color_f7f7f7)
                .init();
        setRecordState(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialized with fastjson and parsed back in onCreate, so the screen survives recreation
        // without the original extras.
        outState.putString(EXTRA_DEVICE, JSON.toJSONString(device));
        outState.putString(EXTRA_BRIEF, JSON.toJSONString(pluginDetail));
    }

    /**
     * The three constructors give a plain value row, a value row with a tap action, and an arrow
     * row with no value and a tap action. showArrow stays false unless the third constructor is
     * used.
     */
    class SettingItem {
        String title;
        String value;
        View.OnClickListener listener;
        boolean showArrow;

        SettingItem(String title, String value) {
            this.title = title;
            this.value = value;
        }

        SettingItem(String title, String value, View.OnClickListener listener) {
            this(title, value);
            this.listener = listener;
        }

        SettingItem(String title, boolean showArrow, View.OnClickListener listener) {
            this(title, null, listener);
            this.showArrow = showArrow;
        }
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView value;
        View arrow;
        View divider;

        /**
         * Zeroes the start and end margins of each row. The cast assumes any existing params are
         * MarginLayoutParams, and when there are none, match-parent by wrap-content params are
         * created.
         */
        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            }
            params.setMarginStart(0);
            params.setMarginEnd(0);
            itemView.setLayoutParams(params);
            name = itemView.findViewById(R.id.name);
            value = itemView.findViewById(R.id.value);
            arrow = itemView.findViewById(R.id.list_arrow);
            divider = itemView.findViewById(R.id.divide);
        }
    }

    class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            SettingItem item = items.get(position);
            holder.name.setText(item.title);
            // Arrow rows have a null value, which leaves the value text empty.
            holder.value.setText(item.value);
            holder.arrow.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
            // Rows built without a listener, such as the channel row, get null here, which clears
            // any listener left by a recycled holder.
            holder.itemView.setOnClickListener(item.listener);
            // The divider is hidden on every row.
            holder.divider.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

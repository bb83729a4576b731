/*
 * Lets the user choose an audio-in (microphone) option for a dash cam from a list, using hisiMenu,
 * connectionType and deviceId inherited from BleSettingActivity. onCreate builds the views, then
 * loadOptions maps the menu's audioin_mute value to a selected row and picks a presenter based on
 * the connection type. Tapping an unselected row shows a progress dialog and hands the option
 * value to controller.setOption. The public onSaveResult and onSaveFailed hide the dialog and
 * report the outcome; a true result also updates the menu and sets it as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.SoundRecordPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingRecordPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.mibetro.dashcam.ui.activity.menusetting.contract.RecordView;

public class SettingRecordActivity extends BleSettingActivity {
    private static final int REQUEST_CODE = 1;

    /**
     * Passes the menu JSON under "menu", the connection type under "con_type" and the device id
     * under "deviceId", and expects a result.
     */
    public static void start(Activity activity, String deviceId, String menu, int conType) {
        Intent intent = new Intent(activity, SettingRecordActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Set in loadOptions from connectionType; it stays null when the type matches neither flag
     * checked there.
     */
    RecordView controller;
    private Context context = this;
    private RecyclerView recyclerView;
    private List<String> micNameList = new ArrayList<>();
    private String[] micValues;
    private String[] micNames;
    /**
     * Index of the current value in micValues, and also the row that is drawn as checked.
     */
    private int selectedIndex;
    private MicAdapter adapter;

    private void loadOptions() {
        micNames = getResources().getStringArray(R.array.mic_names_fromdr1500);
        micValues = getResources().getStringArray(R.array.hisi_mic_values);
        // For example, if audioin_mute equals micValues[1], row 1 is drawn checked.
        selectedIndex = DashCamUtils.indexOfString(micValues, hisiMenu.getAudioin_mute());
        // Replaces the initial empty list, so the row count comes from the resource name array.
        micNameList = Arrays.asList(micNames);

        // VersionFlagOneBis connections use SettingRecordPresenter; VersionFlagTwoBis connections
        // use SoundRecordPresenter with a BLE device that BleDeviceManager resolves from the
        // deviceId and its database record.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            controller = new SettingRecordPresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            controller = new SoundRecordPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_record);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_record_explain1);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_record_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Item增加、移除动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MicAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void sendResult() {
        Intent intent = new Intent();
        // Uses the same "menu" key that start puts in the launch intent.
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
    }

    public void onSaveFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * On success the index is found again from the value in micValues, and the whole list is
     * refreshed so the old check mark clears; the activity then finishes on both success and
     * failure.
     */
    public void onSaveResult(Boolean aBoolean, String value) {
        hideProgressDialog();
        if (aBoolean) {
            hisiMenu.setAudioin_mute(value);
            selectedIndex = DashCamUtils.indexOfString(micValues, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        DashCamUtils.finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_audio_title_fromdr1500);
        initViews();
        loadOptions();
    }

    public class MicAdapter extends RecyclerView.Adapter<MicAdapter.MicViewHolder> {
        @Override
        public void onBindViewHolder(MicAdapter.MicViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MicAdapter.MicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MicAdapter.MicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return micNameList == null ? 0 : micNameList.size();
        }

        public class MicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView checkView;
            /**
             * Row position saved at bind time; onClick uses it to look up the option value.
             */
            int position;

            public MicViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameView.setText(micNameList.get(position));
                // The selected row gets the check mark, accent text and selected background; the
                // others get INVISIBLE, which keeps the layout space.
                if (selectedIndex == position) {
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected sends nothing, just finishes with a
                // success message.
                if (selectedIndex == position) {
                    DashCamUtils.finishActivity(SettingRecordActivity.this);
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                } else {
                    String value = micValues[position];
                    showProgressDialog();
                    // The progress dialog shown above is hidden by onSaveResult or onSaveFailed.
                    controller.setOption(value);
                }
            }
        }
    }
}

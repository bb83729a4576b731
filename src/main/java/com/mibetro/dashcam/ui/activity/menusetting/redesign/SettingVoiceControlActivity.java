/*
 * Lets the user choose a voice-control option for the dash cam and sends it to the device through
 * a VoiceControlSetter picked by connection type. initView fills the fixed header and description
 * and attaches the adapter; loadData then reads names and values from resource arrays that line up
 * by index and finds the current option from hisiMenu. Tapping an unselected row shows a progress
 * dialog and passes its value to the setter. onSetResult applies a confirmed value to hisiMenu,
 * returns the menu as JSON and closes the screen.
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

import androidx.annotation.NonNull;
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
import com.mibetro.dashcam.ui.activity.menusetting.present.VoiceControlPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingVoiceControlPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.VoiceControlSetter;

/**
 * 语音控制设置
 *
 */
public class SettingVoiceControlActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;//进入当前页面请求码

    /**
     * Device-side values; index i is sent when the row showing optionNames[i] is tapped.
     */
    private String[] optionValues;
    private String[] optionNames;
    /**
     * Empty until loadData replaces it with a fixed-size list view over optionNames.
     */
    private List<String> options = new ArrayList<>();

    VoiceControlSetter setter;

    private RecyclerView recyclerView;
    private Context context = this;
    private OptionAdapter optionAdapter;
    /**
     * Position of the current option in optionValues and in the list; that row is drawn as
     * selected.
     */
    private int selectedIndex;


    /**
     * 进入本activity
     * @param activity 调用方activity
     * @param menu 包含当前设置的menu
     */
    public static void launch(Activity activity, String deviceId, String menu, int conType) {
        Intent intent = new Intent(activity, SettingVoiceControlActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_speech_senser_title);
        // initView runs first, but the adapter reads options and selectedIndex only when queried,
        // so the values set by loadData are the ones it shows.
        initView();
        loadData();
    }

    /**
     * 根据menu和mode初始化显示数据
     */
    private void loadData() {
        optionNames = getResources().getStringArray(R.array.voice_control_names);
        optionValues = getResources().getStringArray(R.array.hisi_voice_control_values);
        // Matches hisiMenu's current voice-control value against optionValues to pick the
        // initially selected row.
        selectedIndex = DashCamUtils.indexOfString(optionValues, hisiMenu.getVoicecontrolenable());
        options = Arrays.asList(optionNames);

        // The second branch also builds the setter with a device from BleDeviceManager, looked up
        // by deviceId and given the stored DeviceDatabase record.
        if (connectionType == DashCamConstants.VersionFlagOneBis){
            setter = new VoiceControlPresenter(this);
        }

        if (connectionType == DashCamConstants.VersionFlagTwoBis){
            setter = new SettingVoiceControlPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

    }

    private void initView() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_voice_control);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_voice_control_explain1);
        ((TextView) findViewById(R.id.setting_desc)).setText(getDashCam().getVoiceString("VoiceSetModule"));
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        optionAdapter = new OptionAdapter();
        recyclerView.setAdapter(optionAdapter);
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

        @NonNull
        @Override
        public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // One row per option name; zero while options is still the initial empty list.
            return null == options ? 0 : options.size();
        }

        public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            int position;
            TextView nameView;
            ImageView checkView;

            public OptionHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                // Saved so onClick knows which optionValues entry the tapped row stands for.
                this.position = position;
                nameView.setText(options.get(position));
                // Both branches set the check icon, colour and background, because recycled
                // holders keep the previous bind's look.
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
            public void onClick(View view) {
                // Choosing the option already in use closes the screen with a success message and
                // sends nothing.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingVoiceControlActivity.this);
                    return;
                } else {
                    // The progress dialog stays up until onSetResult or onSetFailed hides it.
                    String value = optionValues[position];
                    showProgressDialog();
                    setter.setVoiceControl(value);
                }
            }
        }
    }

    /**
     * Returns only the updated hisiMenu as fastjson text under "menu"; called only after a
     * confirmed change.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }


    /**
     * 修改失败
     */
    public void onSetFailed() {
        // Leaves the screen open so another option can be tried.
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * 修改反馈
     *
     * @param isSuccessful 修改是否成功
     * @param value        修改成功后的值
     */
    public void onSetResult(Boolean isSuccessful, String value) {
        hideProgressDialog();
        // isSuccessful is a Boolean unboxed here, so a null argument throws NullPointerException.
        if (isSuccessful) {//修改成功
            hisiMenu.setVoicecontrolenable(value);
            // Re-derived from the confirmed value, then the list is redrawn so the check mark
            // moves.
            selectedIndex = DashCamUtils.indexOfString(optionValues, value);
            optionAdapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        // Closes the screen after both outcomes; on failure no result is set here.
        DashCamUtils.finishActivity(SettingVoiceControlActivity.this);
    }
}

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
import com.mibetro.dashcam.ui.activity.menusetting.present.SpeedPositionWatermarkPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.WatermarkPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.SpeedPositionWatermarkListener;

/**
 * Lets the user pick the speed/position watermark mode. Each row sends its mode to the device
 * through a presenter chosen by connection type, and the updated menu is returned to the caller.
 */
public class SettingSpeedPositionWatermarkActivity extends BleSettingActivity {

    private static final int SPEED_WATERMARK_REQUEST_CODE = 1;

    private RecyclerView recyclerView;

    private SpeedPositionAdapter adapter;
    private List<String> nameList = new ArrayList<>();
    /**
     * Parallel to names: row i shows names[i] and sends values[i], so both resource arrays must
     * keep the same length and order.
     */
    private String[] values;
    private String[] names;
    private final Context context = this;
    private int selectedIndex;
    SpeedPositionWatermarkListener presenter;

    public static void start(Activity activity, String deviceId, String menu,
            int connectionType) {
        final Intent intent =
                new Intent(activity, SettingSpeedPositionWatermarkActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        // The caller gets the result under request code 1. It only carries data when a change
        // succeeded; see returnResult.
        activity.startActivityForResult(intent, SPEED_WATERMARK_REQUEST_CODE);
    }

    private void initData() {
        names = getResources().getStringArray(R.array.speed_position_watermark_names);
        values = getResources().getStringArray(R.array.speed_position_watermark_values);
        selectedIndex =
                DashCamUtils.indexOfString(values, hisiMenu.getWatermark_on());
        nameList = Arrays.asList(names);
        // Only these two connection types assign a presenter.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new SpeedPositionWatermarkPresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new WatermarkPresenter(this, BleDeviceManager.getInstance()
                    .getOrUpdateDevice(deviceId,
                            DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initViews() {

        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(
                R.mipmap.dc_ic_speed_watermark);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(
                R.string.dc_setting_speed_watermark_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(
                R.string.dc_setting_speed_watermark_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SpeedPositionAdapter();
        recyclerView.setAdapter(adapter);

    }

    /**
     * Serializes the menu as JSON under "menu" for the caller. It runs only after hisiMenu has
     * been updated, so the caller sees the new value.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, data);
    }

    public class SpeedPositionAdapter extends RecyclerView.Adapter<SpeedPositionViewHolder> {

        @Override
        public void onBindViewHolder(SpeedPositionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public SpeedPositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpeedPositionViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return getNamesOf(SettingSpeedPositionWatermarkActivity.this) == null ? 0 : getNamesOf(SettingSpeedPositionWatermarkActivity.this).size();
        }
    }


    public class SpeedPositionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameView;
        ImageView selectedView;

        /**
         * The row index captured at bind time. A recycled holder is rebound, so this always
         * matches the row currently shown.
         */
        int position;

        public SpeedPositionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            selectedView = (ImageView) itemView.findViewById(R.id.selected_iv);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            this.position = position;

            nameView.setText((CharSequence) getNamesOf(SettingSpeedPositionWatermarkActivity.this).get(position));

            if (getSelectedIndexOf(SettingSpeedPositionWatermarkActivity.this) == position) {
                selectedView.setVisibility(View.VISIBLE);
                nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                itemView.setBackground(ContextCompat.getDrawable(getContextOf(SettingSpeedPositionWatermarkActivity.this), R.drawable.bg_setting_item_selected));
            } else {
                selectedView.setVisibility(View.INVISIBLE);
                nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                itemView.setBackground(ContextCompat.getDrawable(getContextOf(SettingSpeedPositionWatermarkActivity.this), R.drawable.bg_setting_item_unselected));
            }
        }

        @Override
        public void onClick(View view) {
            // Picking the row that is already selected skips the device write, reports success and
            // closes.
            if (getSelectedIndexOf(SettingSpeedPositionWatermarkActivity.this) == this.position) {
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                DashCamUtils.finishActivity(SettingSpeedPositionWatermarkActivity.this);
                return;
            }
            String value = getValuesOf(SettingSpeedPositionWatermarkActivity.this)[this.position];
            // The dialog stays up until onModifyResult or onModifyFail hides it.
            showProgressDialog();
            presenter.setWatermark(value);
        }

    }

    /**
     * Unlike onModifyResult, this leaves the screen open so the user can retry.
     */
    public void onModifyFail() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    public void onModifyResult(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            // Update the menu and the highlight before returnResult, so the returned JSON holds
            // the value the device accepted.
            hisiMenu.setWatermark_on(value);
            selectedIndex = DashCamUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        // Closes on both success and rejection. Only success sets a result.
        DashCamUtils.finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(getString(R.string.speed_water_mark_settings_dr1500));
        // The adapter is attached while nameList is still empty, and no notifyDataSetChanged
        // follows initData. The rows depend on initData replacing the list before the first layout
        // pass.
        initViews();
        initData();
    }

    /**
     * Static accessors used by the inner adapter and holder to read activity state.
     */
    static Context getContextOf(SettingSpeedPositionWatermarkActivity speedPositionWatermarkActivity) {
        return speedPositionWatermarkActivity.context;
    }

    static int getSelectedIndexOf(SettingSpeedPositionWatermarkActivity speedPositionWatermarkActivity) {
        return speedPositionWatermarkActivity.selectedIndex;
    }

    static List getNamesOf(SettingSpeedPositionWatermarkActivity speedPositionWatermarkActivity) {
        return speedPositionWatermarkActivity.nameList;
    }

    static String[] getValuesOf(SettingSpeedPositionWatermarkActivity speedPositionWatermarkActivity) {
        return speedPositionWatermarkActivity.values;
    }

}

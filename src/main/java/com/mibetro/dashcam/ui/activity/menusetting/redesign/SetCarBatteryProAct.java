/*
 * Shows a single-choice list of battery voltage thresholds for the dash cam and sends the chosen
 * threshold to the device. Two parallel string arrays supply the labels and the values sent to the
 * device. The current row is found by matching hisiMenu's voltage threshold against the values
 * array. Tapping a different row hands the value to a presenter chosen by connection type. The
 * outcome comes back through the public onModifyResult or onModifyFailed methods, and a success
 * writes the new threshold into hisiMenu and returns the menu to the caller before the screen
 * closes.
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
import com.mibetro.dashcam.ui.activity.menusetting.present.ParkingVolProtectionPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SetCarBatteryPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.BatteryPresenter;

public class SetCarBatteryProAct extends BleSettingActivity {

    private Context context = this;

    /**
     * Chosen in initData from connectionType, and both implementations are constructed with this
     * activity.
     */
    BatteryPresenter presenter;

    private RecyclerView recyclerView;
    /**
     * names[i] is the label shown for row i and values[i] is the string sent for that row, so the
     * two arrays must keep the same length and order.
     */
    private String[] names;
    private String[] values;
    /**
     * Starts as an empty list, so getItemCount gives 0 until initData swaps in the names. The
     * adapter reads this field on every call rather than holding its own copy.
     */
    private List<String> items = new ArrayList();
    /**
     * Row index of the current threshold. Any value outside 0..items.size()-1 leaves every row
     * unchecked, because bindView only tests equality with the row position.
     */
    private int selectedIndex;
    private VoltageAdapter adapter;
    /**
     * Request code given to startActivityForResult, so the caller's onActivityResult can match the
     * intent set in returnResult.
     */
    private static final int requestCode = 1;

    public static void start(Activity activity, String deviceId, String hisiMenu, int connectionType) {
        Intent intent = new Intent(activity, SetCarBatteryProAct.class);
        intent.putExtra("menu", hisiMenu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initData() {
        names = getResources().getStringArray(R.array.voltage_names);
        values = getResources().getStringArray(R.array.voltage_values);
        items = Arrays.asList(names);
        // Example: with values {"a","b","c"} and a stored threshold of "b", row 1 starts checked.
        selectedIndex = DashCamUtils.indexOfString(values, hisiMenu.getVoltage_threshold());
        // Only these two connection types assign a presenter.
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new SetCarBatteryPresenter(this);
        }
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagTwoBis) {
            // The device handed to this presenter comes from BleDeviceManager, which is given
            // deviceId and the DeviceDatabase record stored for that id.
            presenter = new ParkingVolProtectionPresenter(this,
                    BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initViews() {
        ImageView top_iv = findViewById(R.id.setting_top_iv);
        top_iv.setImageResource(R.mipmap.ic_set_battery);

        TextView tv = findViewById(R.id.setting_top_tv);
        tv.setText(R.string.dc_set_battery_pro_explain);
        TextView descTv = findViewById(R.id.setting_desc);
        descTv.setText(getString(R.string.dc_set_battery_pro_explain2));
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached here, before onCreate calls initData, so it depends on items,
        // values and selectedIndex being read live.
        adapter = new VoltageAdapter();
        recyclerView.setAdapter(adapter);

    }

    public class VoltageAdapter extends RecyclerView.Adapter<VoltageAdapter.VoltageViewHolder> {

        @Override
        public void onBindViewHolder(VoltageViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public VoltageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false);
            return new VoltageViewHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class VoltageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView checkView;
            /**
             * Position from the last bind, so that onClick knows which values entry this row
             * stands for.
             */
            int position;

            public VoltageViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                String item = items.get(position);
                this.position = position;
                nameView.setText(item);
                if (selectedIndex == position){
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                }else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected sends nothing and closes with a success
                // message, without setting a result.
                if (selectedIndex == position){
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SetCarBatteryProAct.this);
                }else {
                    String newValue = values[position];
                    // The dialog stays up until onModifyResult or onModifyFailed hides it.
                    showProgressDialog();
                    presenter.setVoltageThreshold(newValue);
                }
            }
        }
    }

    /**
     * The caller gets the whole updated menu as JSON under "menu", plus an IS_REQUEST flag set to
     * true.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        result.putExtra("IS_REQUEST", true);
        setResult(RESULT_OK, result);
    }

    /**
     * Hides the dialog and reports the failure, but leaves the screen open so the user can pick
     * again.
     */
    public void onModifyFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * voltage_level is stored in hisiMenu and mapped back to a row. The result intent is set only
     * on success, while the screen closes in both branches.
     */
    public void onModifyResult(boolean success, String voltage_level) {
        hideProgressDialog();
        if (success) {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            hisiMenu.setVoltage_threshold(voltage_level);
            // Recomputed from the confirmed value rather than from the tapped position. For
            // example, a confirmed values[2] moves the check to row 2.
            selectedIndex = DashCamUtils.indexOfString(values, voltage_level);
            adapter.notifyDataSetChanged();
            returnResult();
        }else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        DashCamUtils.finishActivity(SetCarBatteryProAct.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views. initViews also runs first so
        // that the adapter exists before the data is loaded.
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_set_battery_pro_title);
        initViews();
        initData();
    }
}

/*
 * Shows a single-choice list for the parking light switch and pushes a new choice to the device
 * through a presenter. onCreate builds the list views, then loadSettings fills the parallel
 * names/values arrays, marks the row whose value equals the current parking light setting in
 * hisiMenu, and picks a presenter by connection type. Tapping a different row shows loading and
 * hands that row's value to the presenter. onModifyResult or onModifyFailed later hide loading and
 * report. On success the inherited hisiMenu is updated, serialized as JSON into the activity
 * result under "menu", and the screen closes.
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
import com.mibetro.dashcam.ui.activity.menusetting.present.MonitorLightPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.MonitorLightPresenter2;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.MonitorLightListener;

/**
 * hisiMenu, connectionType, deviceId and the loading and snack helpers used here are not declared
 * in this class and so come from BleSettingActivity.
 */
public class SettingMonitorLightActivity extends BleSettingActivity {
    /**
     * Passed to startActivityForResult so the launching activity can match the returned result to
     * this screen.
     */
    private static final int REQUEST_CODE = 0x01;

    private RecyclerView recyclerView;
    private LightAdapter adapter;
    /**
     * names and values are parallel: names[i] labels row i and values[i] is the device value sent
     * when row i is chosen.
     */
    private String[] names;
    private String[] values;
    /**
     * Index into values of the current setting; bindView highlights the row whose position equals
     * it.
     */
    private int selectedIndex;

    private final Context context = this;

    /**
     * Starts as an empty list so getItemCount has a list to read before loadSettings replaces it
     * with the names.
     */
    private List<String> items = new ArrayList<>();


    /**
     * Assigned only in loadSettings, and only when connectionType equals one of the two version
     * flags checked there.
     */
    MonitorLightListener presenter;

    /**
     * Packs the menu JSON, device id and connection type as extras under "menu", "deviceId" and
     * "con_type".
     */
    public static void start(Activity activity, String deviceId, String menu, int connectType) {
        Intent intent = new Intent(activity, SettingMonitorLightActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadSettings() {
        names = getResources().getStringArray(R.array.common_switch_names);
        values = getResources().getStringArray(R.array.hisi_common_switch_values);
        // Example: if the current parking light value equals values[1], row 1 is drawn checked.
        selectedIndex = DashCamUtils.indexOfString(values, hisiMenu.getParking_light_enable());
        items = Arrays.asList(names);
        // Choose the presenter that matches the connection type
        if (connectionType == DashCamConstants.VersionFlagOneBis){
              presenter =new MonitorLightPresenter2(this);
        }
        // The BLE presenter also gets the device found by deviceId in the local DeviceDatabase,
        // passed through BleDeviceManager.getOrUpdateDevice.
        if (connectionType == DashCamConstants.VersionFlagTwoBis){
             presenter =new MonitorLightPresenter(this,
                     BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_monitor_light);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_monitor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_monitor_explain2);
        // The adapter is attached while items is still empty; RecyclerView lays out only after
        // onCreate returns, so it reads the list loadSettings assigns next.
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LightAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only stores the result; closing the screen is left to onModifyResult.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }


    public void onModifyFailed() {
        hideLoading();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * finish tells whether the change succeeded. The screen closes in both cases, but only on
     * success is hisiMenu updated and RESULT_OK set.
     */
    public void onModifyResult(Boolean finish, String value) {
        hideLoading();
        if (finish) {
            hisiMenu.setParking_light_enable(value);
            // Recomputed from the confirmed value, so the checkmark follows the value reported
            // back, not just the row tapped.
            selectedIndex = DashCamUtils.indexOfString(values, value);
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
        setTitle(R.string.dc_monitor_light);
        // Views and adapter are created first; loadSettings then fills the data the adapter reads.
        initViews();
        loadSettings();
    }

    /**
     * Holds no data of its own: rows read the activity's items and selectedIndex directly.
     */
    public class LightAdapter extends RecyclerView.Adapter<LightAdapter.ItemViewHolder> {

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }


        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView checkView;

            /**
             * Row index from the last bindView call, kept so onClick knows which value to send.
             */
            int position;

            public ItemViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameView.setText(items.get(position));
                // Selected row gets a visible check, accent text and the selected background;
                // other rows keep an invisible check that still takes its space.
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
                // Tapping the current choice sends nothing and closes at once with a success
                // message, without setting a result.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingMonitorLightActivity.this);
                } else {
                    showLoading();
                    // Loading stays on screen until onModifyResult or onModifyFailed hides it.
                    presenter.setValue(values[position]);
                }

            }
        }
    }
}

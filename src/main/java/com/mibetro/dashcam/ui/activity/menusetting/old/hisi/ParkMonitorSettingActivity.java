/*
 * Shows and edits the parking-monitor settings of a connected dashcam. The current settings arrive
 * as a JSON menu string, from saved state or the launching intent, and are parsed into hisiMenu.
 * That shared object drives both which rows menuList holds and what each row displays. A tap
 * either flips the on/off switch or opens a selection dialog, and the chosen value goes to
 * modifyMenu. modifyMenu sends it to the device, updates hisiMenu only when the device accepts it,
 * refreshes the rows, and stores the updated menu JSON as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardOptionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterC;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterF;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingMonitorAttrRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiParkingMonitorAttr;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback2;

public class ParkMonitorSettingActivity extends BaseDeviceActivity {

    /**
     * Found in onCreate through initRecyclerView; its adapter reads rows from menuList by
     * position.
     */
    private RecyclerView recyclerView;
    /**
     * Rows currently shown, in display order; buildMenuItems rebuilds it, and both bindView and
     * onClick index into it by adapter position.
     */
    private List<SettingMenu> menuList = new ArrayList<>();
    private SettingItemAdapter adapter;
    /**
     * Device settings shared by every row; null when no menu string was supplied, and every row
     * then shows an empty value and ignores taps.
     */
    private HisiMenu hisiMenu;

    /**
     * Each names array runs parallel to its values array: the display name at index i stands for
     * the device value at index i, so both must have the same length and order.
     */
    private String[] entertimeNames;
    private String[] entertimeValues;
    private String[] thresholdNames;
    private String[] thresholdValues;

    /**
     * Reads the menu before building rows, and sets up the list before filling it, since
     * buildMenuItems calls notifyDataSetChanged on the adapter made by initRecyclerView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_praking_monitor_title));
        String menuString;
        // Saved state takes precedence over the intent, so settings changed on this screen survive
        // recreation; onSaveInstanceState writes the same "menu" key.
        if (savedInstanceState != null) {
            menuString = savedInstanceState.getString("menu", "");
        } else {
            menuString = getIntent().getStringExtra("menu");
        }
        // An empty or missing string leaves hisiMenu null rather than parsing it.
        if (!TextUtils.isEmpty(menuString)) {
            hisiMenu = JSON.parseObject(menuString, HisiMenu.class);
        }

        entertimeNames = getResources().getStringArray(R.array.parking_monitor_entertime_names);
        entertimeValues = getResources().getStringArray(R.array.hisi_praking_monitor_entertime_values);

        thresholdNames = getResources().getStringArray(R.array.parking_monitor_threshold_names);
        thresholdValues = getResources().getStringArray(R.array.hisi_praking_monitor_threshold_values);

        initRecyclerView();
        buildMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the possibly modified menu, not the one the activity was started with.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }

    /**
     * The switch row is always first; the threshold and enter-time rows follow it only while
     * parking_on is exactly "1", so "0" or an empty value leaves a single row.
     */
    private void buildMenuItems() {
        menuList.clear();
        menuList.add(SettingMenu.PARK_MONITORING);
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_on()) && "1".equals(hisiMenu.getParking_on())) {
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME);
        }
        // A full refresh is used because the number of rows can change here, which
        // notifyItemChanged could not express.
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Makes one row per menuList entry and leaves all row content and click wiring to
     * SettingItemViewHolder.bindView.
     */
    public class SettingItemAdapter extends RecyclerView.Adapter<SettingItemViewHolder> {

        @Override
        public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return menuList != null ? menuList.size() : 0;
        }
    }

    /**
     * The holder is also the row's click listener; bindView attaches it only when the row has a
     * known value, so rows without data stay inert.
     */
    public class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Holders are recycled between row types, so the switch and arrow are reset on every
            // bind before the chosen case changes them.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu menu = menuList.get(position);
            switch (menu) {
                case PARK_MONITORING:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    // With no known state the switch is drawn closed and the click listener is
                    // cleared, so a stale listener from a recycled holder cannot fire.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getParking_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        // Only "1" draws the switch open; any other non-empty value draws it
                        // closed.
                        switchView.setImageResource("1".equals(hisiMenu.getParking_on()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                    nameView.setText(R.string.dc_praking_monitor_Entertime_title);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getParking_entertime())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // The device value is turned into a display name through indexOfEntertime;
                        // a value missing from the values array shows the first name.
                        valueView.setText(entertimeNames[indexOfEntertime(hisiMenu.getParking_entertime())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case PARK_MONITOR_THRESHOLD:
                    nameView.setText(R.string.dc_praking_monitor_Threshold_title);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getParking_threshold())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(thresholdNames[indexOfThreshold(hisiMenu.getParking_threshold())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }
            // The divider is hidden on the last row; with parking off there is one row, and
            // position 0 >= 0 hides it.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The row is looked up at click time rather than captured at bind time, so it matches
            // the list after rebuilds.
            SettingMenu menu = menuList.get(getAdapterPosition());
            switch (menu) {
                case PARK_MONITORING:
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getParking_on())) {
                        return;
                    }
                    // Sends the opposite of the current state: "1" sends "0", and anything else
                    // sends "1".
                    modifyMenu("1".equals(hisiMenu.getParking_on()) ? "0" : "1", menu);
                    break;
                case PARK_MONITOR_ENTERTIME:
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getParking_entertime())) {
                        return;
                    } else {
                        // The current value's index preselects the matching option in the dialog.
                        int currentPosition = indexOfEntertime(hisiMenu.getParking_entertime());
                        SelectDialog selectDialog = new SelectDialog(ParkMonitorSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_praking_monitor_Entertime_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(entertimeNames), currentPosition);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The picked position indexes entertimeValues, so the device
                                // receives a value and never the display name.
                                modifyMenu(entertimeValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case PARK_MONITOR_THRESHOLD:
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getParking_threshold())) {
                        return;
                    } else {
                        int currentPosition = indexOfThreshold(hisiMenu.getParking_threshold());
                        SelectDialog selectDialog = new SelectDialog(ParkMonitorSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_praking_monitor_Threshold_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(thresholdNames), currentPosition);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                modifyMenu(thresholdValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Shows a loading indicator that every success and failure callback below hides again. The row
     * index is taken before the request so the single row can be refreshed when the reply comes.
     */
    private void modifyMenu(String value, SettingMenu menu) {
        showLoading();
        int index = menuList.indexOf(menu);
        switch (menu) {
            case PARK_MONITORING:
                // Turning the switch on or off changes which rows exist, so after the set call the
                // full attribute set is read back from the device instead of storing the sent
                // value.
                new HisiOptionSetterC(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int erroCode, String message) {
                        hideLoading();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        // Reload the full parking monitor attributes after switching it on or off
                        new ParkingMonitorAttrRequest(ParkMonitorSettingActivity.this, new ResponseCallback2<HisiParkingMonitorAttr>() {
                            @Override
                            public void onFailure(int errorCode, String message) {
                                hideLoading();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(HisiParkingMonitorAttr data) {
                                hideLoading();
                                // All three fields come from the device reply, so the threshold
                                // and enter time shown afterwards are whatever the device reports
                                // after the switch change.
                                hisiMenu.setParking_on(data.getParking_on());
                                hisiMenu.setParking_threshold(data.getParking_threshold());
                                hisiMenu.setParking_entertime(data.getParking_entertime());
                                // Rebuilds the row list, adding or removing the threshold and
                                // enter-time rows to match the new parking_on value.
                                buildMenuItems();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                setResultWithMenu();
                            }
                        }).sendQuery();
                    }
                }).applyOptionD(value);
                break;
            case PARK_MONITOR_ENTERTIME:
                // The enter time goes through HisiCardOptionRequest.sendCommand, unlike the switch
                // and threshold rows, which each use their own setter class.
                new HisiCardOptionRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        hideLoading();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean data) {
                        hideLoading();
                        // A false reply is treated like a failure, and hisiMenu keeps its old
                        // value.
                        if (data) {
                            hisiMenu.setParking_entertime(value);
                            // Only this row changes, so refreshing just its index is enough.
                            adapter.notifyItemChanged(index);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            setResultWithMenu();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendCommand(value);
                break;
            case PARK_MONITOR_THRESHOLD:
                // Unlike the switch, the threshold is stored locally from the value sent once the
                // device answers true, with no read-back.
                new HisiOptionSetterF(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        hideLoading();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean data) {
                        hideLoading();
                        if (data) {
                            hisiMenu.setParking_threshold(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            setResultWithMenu();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).applyOptionG(value);
                break;
        }
    }

    /**
     * Passes the updated menu JSON back under the same "menu" key the screen reads on start, with
     * RESULT_OK, after every successful change.
     */
    private void setResultWithMenu() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setKeptResult(RESULT_OK, intent);
    }

    // Falls back to the first entry when the value is not known
    public int indexOfEntertime(String value) {
        // A linear search with equals called on the array element, so a null argument matches
        // nothing and returns 0 instead of throwing. For example, an unknown value such as "99"
        // also yields 0.
        for (int i = 0; i < entertimeValues.length; i++) {
            if (entertimeValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    // Falls back to the first entry when the value is not known
    public int indexOfThreshold(String value) {
        // Works the same way as indexOfEntertime, but searches the threshold values array.
        for (int i = 0; i < thresholdValues.length; i++) {
            if (thresholdValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }
}

/*
 * Shows and changes a dash cam's parking-monitor settings: a sensitivity threshold and, while that
 * threshold is not "0", a crash response strategy. onCreate restores a HisiMenu from saved state
 * or the intent JSON, builds the list, and loadOptions turns the menu's stored values into indexes
 * into parallel value and name resource arrays. Clicking a row opens a choice dialog whose picked
 * index goes to applySelection, which sends the change to the device. On a true response the menu
 * field and index are updated, the list is refreshed and the reserialized menu becomes the
 * activity result. A threshold other than "0" is applied only after a parking-wire status query
 * reports true.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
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
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterF;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardModeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import callback.ResponseCallback2;

public class SettingParkMonitorThresholdActivity extends BaseDeviceActivity {
    /**
     * Key for the menu JSON in the launch intent, in saved instance state and in the result
     * intent.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Request code passed to startActivityForResult by start.
     */
    private static final int REQUEST_CODE = 1;
    private Context context = this;
    private RecyclerView recyclerView;
    private List<SettingMenu> menuItems = new ArrayList<>();
    private String[] thresholdValues;
    private String[] thresholdNames;
    /**
     * Position of the current threshold in thresholdValues; bindView reads thresholdNames at the
     * same index, so the two arrays are used as parallel lists.
     */
    private int thresholdIndex;
    private String[] crashResponseValues;
    private String[] crashResponseNames;
    /**
     * Position of the current crash response in crashResponseValues, shown from crashResponseNames
     * at the same index.
     */
    private int delayIndex;
    private HisiMenu menu;
    private ParkMonitorAdapter adapter;
    /**
     * Adapter position of the last clicked row, set in onClick; the crash-response success path
     * refreshes only this row.
     */
    private int clickedPosition;

    /**
     * Passes the menu as JSON under EXTRA_MENU and the device id under "deviceId", and expects a
     * result back under REQUEST_CODE.
     */
    public static void start(Activity activity, String devId, String menu) {
        Intent intent = new Intent(activity, SettingParkMonitorThresholdActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", devId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_praking_monitor_title);
        String jsonMenu = null;
        // Saved state wins over the intent, so values changed by successful requests before
        // recreation are kept; the "" default makes the isEmpty check skip parsing.
        if (savedInstanceState != null) {
            jsonMenu = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            jsonMenu = getIntent().getStringExtra(EXTRA_MENU);
        }
        // With a null or empty string nothing is parsed and menu keeps its null default.
        if (!TextUtils.isEmpty(jsonMenu)) {
            menu = JSON.parseObject(jsonMenu, HisiMenu.class);
        }
        // initViews has to come first: loadOptions ends in rebuildMenus, which calls
        // adapter.notifyDataSetChanged, and the adapter is created in initViews.
        initViews();
        loadOptions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
    }

    private void loadOptions() {
        thresholdNames = getResources().getStringArray(R.array.common_redesign_four_with_off_names);
        thresholdValues = getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        // Maps the device's stored threshold string to its position; for example, if it equals
        // thresholdValues[2], thresholdIndex is 2 and the row shows thresholdNames[2].
        thresholdIndex = DashCamUtils.indexOfString(thresholdValues, menu.getParking_threshold());

        crashResponseNames = getResources().getStringArray(R.array.parking_crash_response_names);
        crashResponseValues = getResources().getStringArray(R.array.parking_crash_response_values);
        delayIndex = DashCamUtils.indexOfString(crashResponseValues, menu.getParking_delaytime());

        rebuildMenus();
    }

    /**
     * Rebuilds the row list from the current menu: the threshold row always comes first, and the
     * crash row is added only when the threshold is not "0", so setting "0" shrinks the list to
     * one row.
     */
    private void rebuildMenus() {
        menuItems.clear();
        menuItems.add(SettingMenu.PARK_MONITOR_THRESHOLD);
        if (menu != null && !"0".equals(menu.getParking_threshold())) {
            menuItems.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        }

        // A full refresh is used because the row count may have changed.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_park_monotoring);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_park_monitor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Item增加、移除动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ParkMonitorAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Queries the parking wire status; true goes on to requestThreshold with the same index and
     * value, false shows an informational dialog and leaves the setting unchanged.
     */
    private void requestParkMonitor(final int selectIndex, final String selectValue) {
        new ParkingWireStatusRequest(context, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                hideProgressDialog();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean isParkingEnable) {
                hideProgressDialog();
                if (isParkingEnable) {
                    SettingParkMonitorThresholdActivity.this.requestThreshold(selectIndex, selectValue);
                } else {
                    MessageDialog messageDialog = new MessageDialog(context);
                    messageDialog.setMessage(getString(R.string.dc_park_monitor_fail));
                    messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.know), null);
                    messageDialog.show();
                }
            }
        }).sendQuery();
    }

    /**
     * Sends the threshold with applyOptionG; only a true response updates local state and the
     * result, while false and errors show the failure snack.
     */
    private void requestThreshold(final int selectIndex, final String selectValue) {
        new HisiOptionSetterF(context, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                hideProgressDialog();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                hideProgressDialog();
                if (aBoolean) {
                    // The menu is updated before rebuildMenus because rebuildMenus reads
                    // getParking_threshold to decide whether the crash row is shown.
                    menu.setParking_threshold(selectValue);
                    thresholdIndex = selectIndex;
                    rebuildMenus();
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    sendResult();
                } else {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                }
            }
        }).applyOptionG(selectValue);
    }

    /**
     * Returns the whole current menu as JSON with RESULT_OK; it runs after each successful change,
     * so the caller receives the latest state.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setKeptResult(Activity.RESULT_OK, intent);
    }

    private void applySelection(int selectedIndex, SettingMenu item) {
        // Each branch below ends in a callback that hides this progress dialog, on success,
        // failure or error.
        showProgressDialog();
        switch (item) {
            case PARK_MONITOR_THRESHOLD:
                String selectValue = thresholdValues[selectedIndex];
                // "0" is set directly; any other threshold is applied only after the device check succeeds
                if ("0".equals(selectValue)) {
                    requestThreshold(selectedIndex, selectValue);
                } else {
                    requestParkMonitor(selectedIndex, selectValue);
                }
                break;
            case CRASH_RESPONSE_STRATEGY:
                // The picked crash response value is sent with sendCommand and stored in the menu
                // only after a true response.
                String delayValue = crashResponseValues[selectedIndex];
                new HisiCardModeRequest(SettingParkMonitorThresholdActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            menu.setParking_delaytime(delayValue);
                            delayIndex = selectedIndex;
                            // The row count does not change here, so only the clicked row is
                            // redrawn.
                            adapter.notifyItemChanged(clickedPosition);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            sendResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                    }
                }).sendCommand(delayValue);
                break;
        }
    }

    /**
     * Builds one row per entry in menuItems; the row's content is chosen by its SettingMenu type.
     */
    public class ParkMonitorAdapter extends RecyclerView.Adapter<ParkMonitorAdapter.ParkItemViewHolder> {
        @Override
        public void onBindViewHolder(ParkItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public ParkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ParkItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        public class ParkItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            View containerView;

            public ParkItemViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                explainView = itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = itemView.findViewById(R.id.btn_switch);
                dividerView = itemView.findViewById(R.id.divide);
                containerView = itemView.findViewById(R.id.setting_ll);
            }

            /**
             * Fills the name, explanation and current value for the row's type and sets this
             * holder as the container's click listener.
             */
            public void bindView(int position) {
                SettingMenu item = menuItems.get(position);
                explainView.setVisibility(View.VISIBLE);
                switch (item) {
                    case PARK_MONITOR_THRESHOLD:
                        nameView.setText(R.string.dc_setting_park_monitor_threshold_title);
                        explainView.setText(R.string.dc_setting_park_monitor_threshold_explain);
                        valueView.setText(thresholdNames[thresholdIndex]);
                        containerView.setOnClickListener(this);
                        break;
                    case CRASH_RESPONSE_STRATEGY:
                        nameView.setText(R.string.dc_setting_collision_response_tactics);
                        explainView.setText(R.string.dc_setting_park_monitor_crash_response_explain);
                        valueView.setText(crashResponseNames[delayIndex]);
                        containerView.setOnClickListener(this);
                        break;
                }
                // The divider is hidden on the last row; with two rows, position 0 shows it and
                // position 1 hides it.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time so it matches menuItems after rebuildMenus
                // has added or removed rows.
                clickedPosition = getBindingAdapterPosition();
                SettingMenu settingsItem = menuItems.get(clickedPosition);
                switch (settingsItem) {
                    case PARK_MONITOR_THRESHOLD:
                        // The dialog preselects the current index, and its callback receives the
                        // index the user picked.
                        DashCamUtils.showChoiceDialog(context, getString(R.string.dc_sensitivity), getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc), thresholdIndex, thresholdNames, index -> onThresholdPicked(settingsItem, index));
                        break;
                    case CRASH_RESPONSE_STRATEGY:
                        DashCamUtils.showChoiceDialog(context, getString(R.string.dc_setting_collision_response_tactics), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), delayIndex, crashResponseNames, index -> onCrashPicked(settingsItem, index));
                        break;
                }
            }

            /**
             * Both pick handlers forward to applySelection, where the row type selects the request
             * to send.
             */
            private void onThresholdPicked(SettingMenu responseType, int selectedIndex) {
                applySelection(selectedIndex, responseType);
            }

            private void onCrashPicked(SettingMenu responseType, int selectedIndex) {
                applySelection(selectedIndex, responseType);
            }
        }
    }
}

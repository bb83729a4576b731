/*
 * Shows a three-row list of driver-assistance alert settings and lets the user change each one on
 * the device. The current values arrive as a JSON MenuSettings object under the "menu" extra and
 * are kept across recreation in the saved state. After each confirmed change they are sent back as
 * the activity result. Tapping a row opens a SelectDialog built from that setting's name array,
 * and the chosen index picks the matching entry from the value array. updateMenuSetting sends that
 * value through a request class specific to the setting, and the local copy changes only when the
 * device reports success.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.mstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.ArgOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetFcwsRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamModeRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The inner adapter and view holder read this activity's fields directly, so menus, menuSettings
 * and the name and value arrays are shared state for the whole list.
 */
public class MstarAdasAlertSettingActivity extends BaseDeviceActivity {

    private RecyclerView recyclerView;

    private MenuAdapter adapter;

    /**
     * Null when no non-empty "menu" string was supplied; every row then shows an empty value and
     * its click listener is cleared.
     */
    private MenuSettings menuSettings;

    /**
     * Each names array is paired by position with its values array. The index found for a device
     * value is used to read the name, and the index chosen in the dialog is used to read the value
     * to send.
     */
    private String[] launchNames;
    private String[] launchValues;

    private String[] laneDepartureNames;
    private String[] laneDepartureValues;

    private String[] crashNames;
    private String[] crashValues;

    /**
     * The order here sets the row order and the position that updateMenuSetting refreshes;
     * bindView and onClick each handle exactly these three entries.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_adas_alert_title));

        String menu;
        if (savedInstanceState != null) {
            // A missing key yields the empty default, which leaves menuSettings null.
            menu = savedInstanceState.getString("menu", "");
        } else {
            Intent intent = getIntent();
            menu = intent.getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }

        launchNames = getResources().getStringArray(R.array.adas_limber_launch_names);
        // All three value arrays load the same resource, so the three settings share one set of
        // device values while their display names differ.
        launchValues = getResources().getStringArray(R.array.mstar_adas_values);

        laneDepartureNames = getResources().getStringArray(R.array.adas_lane_departure_names);
        laneDepartureValues = getResources().getStringArray(R.array.mstar_adas_values);

        crashNames = getResources().getStringArray(R.array.adas_limber_crash_names);
        crashValues = getResources().getStringArray(R.array.mstar_adas_values);

        menus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        menus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        menus.add(SettingMenu.ADAS_LIMBER_CRASH);

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows are only ever updated one at a time through notifyItemChanged, which does not alter
        // the list's own size.
        recyclerView.setHasFixedSize(true);
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the snapshot in the same JSON form read in onCreate, so a recreated activity
        // keeps values changed on this screen instead of reverting to the launching intent's.
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Rows whose value is missing get their click listener cleared rather than left alone,
         * because holders are recycled and may still carry a listener set while showing another
         * row.
         */
        public void bindView(int position) {
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getSAG())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // indexOfLaunchValue falls back to 0 when the value is not in the list, so
                        // an unknown device value shows the first name.
                        valueView.setText(launchNames[indexOfLaunchValue(menuSettings.getSAG())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getLDWS())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(laneDepartureNames[indexOfLaneDepartureValue(menuSettings.getLDWS())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getFCWS())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(crashNames[indexOfCrashValue(menuSettings.getFCWS())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }
            // With three rows, only position 2 reaches this branch, so the divider is hidden under
            // the last row alone.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Each case repeats the non-null, non-empty check from bindView, so a tap does nothing
            // if that value is missing when the click arrives.
            final SettingMenu menu = menus.get(getAdapterPosition());
            int index = 0;
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getSAG())) {
                        index = indexOfLaunchValue(menuSettings.getSAG());
                        SelectDialog dialog = new SelectDialog(MstarAdasAlertSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_limber_launch_title));
                        dialog.setConfirmMode(true);
                        // The dialog opens with the current value's index preselected, or with the
                        // first option when the value is unknown.
                        dialog.setOptionsWithSelected(Arrays.asList(launchNames), index);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                // This index is the option chosen in the dialog and shadows the
                                // outer one; choosing option 2, for example, sends
                                // launchValues[2].
                                updateMenuSetting(launchValues[index], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLDWS())) {
                        index = indexOfLaneDepartureValue(menuSettings.getLDWS());
                        SelectDialog dialog = new SelectDialog(MstarAdasAlertSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_lane_departure_title_common));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(laneDepartureNames), index);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                updateMenuSetting(laneDepartureValues[index], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getFCWS())) {
                        index = indexOfCrashValue(menuSettings.getFCWS());
                        SelectDialog dialog = new SelectDialog(MstarAdasAlertSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_limber_crash_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(crashNames), index);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                updateMenuSetting(crashValues[index], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates the dc_item_setting_old layout; the holder looks up its name,
            // value, arrow and divider views once in its constructor.
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes from menus, which holds three entries once onCreate has run.
            return menus == null ? 0 : menus.size();
        }
    }

    /**
     * Called after each successful change, so the result carries the snapshot as of the last
     * confirmed change under the "menu" key, the same key read from the launching intent.
     */
    private void buildResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(this.menuSettings));
        setKeptResult(Activity.RESULT_OK, intent);
    }

    // Sends the selected value to the device for the given setting.
    private void updateMenuSetting(final String value, SettingMenu menu) {
        // The progress dialog is hidden in both onFailure and onResponse of every branch, so it
        // closes however the request ends.
        showProgressDialog();
        // The row position is computed before the request so the callback can refresh just that
        // row; for ADAS_LANE_DEPARTURE it is 1.
        final int position = menus.indexOf(menu);
        switch (menu) {
            case ADAS_LIMBER_LAUNCH:
                // Each setting uses its own request class and send method, but the three callbacks
                // share one shape: a failure or a false response shows the failure message and
                // leaves menuSettings unchanged.
                new ArgOkRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean success) {
                        hideProgressDialog();
                        if (success) {
                            // The local value is updated only after the device confirms, and it
                            // stores the same value that was sent with the request.
                            menuSettings.setSAG(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            buildResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).checkOkWithArg(value);
                break;
            case ADAS_LANE_DEPARTURE:
                new ParamModeRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean success) {
                        hideProgressDialog();
                        if (success) {
                            // The lane departure value is updated locally only after a successful
                            // response, matching the argument sent with the request.
                            menuSettings.setLDWS(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            buildResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).requestParamMode(value);
                break;
            case ADAS_LIMBER_CRASH:
                new SetFcwsRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean success) {
                        hideProgressDialog();
                        if (success) {
                            // The crash value is updated locally only after a successful response,
                            // matching the argument sent with the request.
                            menuSettings.setFCWS(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            buildResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
        }
    }

    /**
     * Linear search returning the first matching position. A null or unknown value returns 0
     * rather than -1, so callers use the result directly as an array index.
     */
    public int indexOfLaneDepartureValue(String value) {
        for (int i = 0; i < laneDepartureValues.length; i++) {
            if (laneDepartureValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over crashValues. Because every values array loads one resource, the three
     * lookups return the same index for the same value.
     */
    public int indexOfCrashValue(String value) {
        for (int i = 0; i < crashValues.length; i++) {
            if (crashValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over launchValues; the result indexes both launchNames for display and the
     * dialog's preselected option.
     */
    public int indexOfLaunchValue(String value) {
        for (int i = 0; i < launchValues.length; i++) {
            if (launchValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }
}

/*
 * Shows a three-row screen for the dashcam's ADAS alert options and lets the user change each one
 * on the device. The current settings arrive as a HisiMenu in JSON, taken from saved state or else
 * from the intent's "menu" extra. Each row turns the device's value string into a display name
 * through a pair of resource arrays, matched by the indexOf helpers. A choice made in a
 * SelectDialog goes to updateSetting, which sends it with a MultiStringFlagRequest. Only a true
 * response updates the local HisiMenu, redraws the row and hands the whole menu back as the
 * result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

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
import com.mibetro.dashcam.interactor.hisicardvapi.MultiStringFlagRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows read and write one shared HisiMenu, whose JSON is both saved across recreation and returned
 * to the caller after each accepted change.
 */
public class AdasAlertSettingActivity extends BaseDeviceActivity {
    /**
     * Row order on screen; a row's index here is its adapter position, and updateSetting uses
     * indexOf on this list to find which row to redraw.
     */
    private List<SettingMenu> menuList = new ArrayList<>();
    private RecyclerView listView;
    private SettingAdapter adapter;
    /**
     * Stays null when no non-empty "menu" string was supplied; bindView and onClick check for null
     * before reading it, which keeps every row unclickable in that case.
     */
    private HisiMenu menu;

    /**
     * Read as parallel arrays: indexOfLaunch searches the values, and the index it returns is used
     * on the names, so a names array shorter than the values array would throw when that value is
     * shown.
     */
    private String[] launchNames;
    private String[] launchValues;

    /**
     * Same parallel pairing as the launch arrays, used by indexOfLaneDeparture and the lane
     * departure row.
     */
    private String[] laneDepartureNames;
    private String[] laneDepartureValues;

    /**
     * Same parallel pairing again, used by indexOfLimberCrash and the crash row.
     */
    private String[] limberCrashNames;
    private String[] limberCrashValues;


    /**
     * Must run after setContentView, because it looks up the list view, and after menuList is
     * filled. setHasFixedSize is allowed because item changes do not alter the list's own size.
     */
    private void initList() {
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Serializes the entire current menu rather than only the changed field, so the caller always
     * receives all three values together.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menu));
        setKeptResult(Activity.RESULT_OK, data);
    }

    /**
     * Saving the JSON lets onCreate rebuild the menu from this bundle after recreation, so changes
     * already accepted by the device are not replaced by the older intent extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menu));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_adas_alert_title));
        String menuStr = null;
        // Saved state takes priority over the intent. A missing key yields "", and the isEmpty
        // check below then skips parsing and leaves menu null.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }

        // The arrays are loaded before initList, so they are ready when the adapter first binds
        // rows.
        launchNames = getResources().getStringArray(R.array.adas_limber_launch_names);
        launchValues = getResources().getStringArray(R.array.hisi_adas_limber_launch_values);

        laneDepartureNames = getResources().getStringArray(R.array.adas_lane_departure_names);
        laneDepartureValues = getResources().getStringArray(R.array.hisi_adas_lane_departure_values);

        limberCrashNames = getResources().getStringArray(R.array.adas_limber_crash_names);
        limberCrashValues = getResources().getStringArray(R.array.hisi_adas_limber_crash_values);

        // The order of these adds fixes the on-screen order of the three rows.
        menuList.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        menuList.add(SettingMenu.ADAS_LANE_DEPARTURE);
        menuList.add(SettingMenu.ADAS_LIMBER_CRASH);

        initList();
    }

    /**
     * Linear search that returns the first matching index. An unknown value falls back to 0, so it
     * is displayed as the first name and preselected in the dialog. With values {"a","b"}, "b"
     * gives 1 and "z" gives 0. A null value never matches, because equals is called on the array
     * entry.
     */
    public int indexOfLaneDeparture(String value) {
        for (int i = 0; i < laneDepartureValues.length; i++) {
            if (laneDepartureValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup and same fallback to 0 as indexOfLaneDeparture, over the crash values.
     */
    public int indexOfLimberCrash(String value) {
        for (int i = 0; i < limberCrashValues.length; i++) {
            if (limberCrashValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup and same fallback to 0, over the launch values.
     */
    public int indexOfLaunch(String value) {
        for (int i = 0; i < launchValues.length; i++) {
            if (launchValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Keeps no data of its own: it reads the row count from menuList and hands all binding to the
     * view holder.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuList != null ? menuList.size() : 0;
        }
    }

    /**
     * Each holder is its own click listener, and bindView decides per row whether that listener is
     * attached.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, valueView;
        View arrowView, dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Every branch sets or clears both the value text and the click listener. This matters
         * because recycled views would otherwise keep a value or listener from an earlier row. A
         * row with no current value is shown empty and cannot be clicked.
         */
        public void bindView(int position) {
            SettingMenu menu = menuList.get(position);
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    if (AdasAlertSettingActivity.this.menu == null || TextUtils.isEmpty(AdasAlertSettingActivity.this.menu.getAdas_limber_launch())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(launchNames[indexOfLaunch(AdasAlertSettingActivity.this.menu.getAdas_limber_launch())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    // These device models use the common lane departure title
                    if ("Mai16HisDashCam".equals(getPluginName())
                            || "MAI4KHisiDashCam".equals(getPluginName())
                            || "Mai2500HisiDashCamIntl".equals(getPluginName())
                            || "Mai2500HisiDashCam".equals(getPluginName())
                            || "Mai2400HisiDashCam".equals(getPluginName())
                            || "Mai2401HisiDashCam".equals(getPluginName())) {
                        nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    } else {
                        // Any plugin name not listed above falls back to the standard lane
                        // departure title.
                        nameView.setText(R.string.dc_adas_lane_departure_title);
                    }
                    if (AdasAlertSettingActivity.this.menu == null || TextUtils.isEmpty(AdasAlertSettingActivity.this.menu.getAdas_lane_departure())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(laneDepartureNames[indexOfLaneDeparture(AdasAlertSettingActivity.this.menu.getAdas_lane_departure())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    if (AdasAlertSettingActivity.this.menu == null || TextUtils.isEmpty(AdasAlertSettingActivity.this.menu.getAdas_limber_crash())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(limberCrashNames[indexOfLimberCrash(AdasAlertSettingActivity.this.menu.getAdas_limber_crash())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }
            // Hides the divider on the last row only. With three rows, position 2 gives 2 >= 2 and
            // hides it, while positions 0 and 1 show it.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // This local menu is the row's SettingMenu and shadows the HisiMenu field, which is
            // why the field is reached as AdasAlertSettingActivity.this.menu. The row is looked up
            // by its current adapter position, not by the position it was bound at.
            SettingMenu menu = menuList.get(getAdapterPosition());

            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    // Repeats the bindView guard so the dialog opens only when a current value
                    // exists. Its index becomes the preselected option.
                    if (AdasAlertSettingActivity.this.menu != null && !TextUtils.isEmpty(AdasAlertSettingActivity.this.menu.getAdas_limber_launch())) {
                        int selectIndex = indexOfLaunch(AdasAlertSettingActivity.this.menu.getAdas_limber_launch());
                        SelectDialog dialog = new SelectDialog(AdasAlertSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_limber_launch_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(launchNames), selectIndex);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // which indexes the name list shown in the dialog. The same index
                                // in launchValues gives the device string that is sent, so the two
                                // arrays must stay in matching order.
                                updateSetting(launchValues[which], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    if (AdasAlertSettingActivity.this.menu != null && !TextUtils.isEmpty(AdasAlertSettingActivity.this.menu.getAdas_lane_departure())) {
                        int selectIndex = indexOfLaneDeparture(AdasAlertSettingActivity.this.menu.getAdas_lane_departure());
                        SelectDialog dialog = new SelectDialog(AdasAlertSettingActivity.this);
                        // These device models use the common lane departure title
                        if ("Mai16HisDashCam".equals(getPluginName())
                                || "MAI4KHisiDashCam".equals(getPluginName())
                                || "Mai2500HisiDashCamIntl".equals(getPluginName())
                                || "Mai2500HisiDashCam".equals(getPluginName())
                                || "Mai2400HisiDashCam".equals(getPluginName())
                                || "Mai2401HisiDashCam".equals(getPluginName())) {
                            dialog.setTitle(getString(R.string.dc_adas_lane_departure_title_common));
                        } else {
                            dialog.setTitle(getString(R.string.dc_adas_lane_departure_title));
                        }
                        dialog.setConfirmMode(true);
                        // The lane departure dialog uses the same title rule as the row, so the
                        // dialog and the row always show the same heading.
                        dialog.setOptionsWithSelected(Arrays.asList(laneDepartureNames), selectIndex);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Sends laneDepartureValues at the chosen index, paired with the
                                // names list passed to the dialog.
                                updateSetting(laneDepartureValues[which], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    if (AdasAlertSettingActivity.this.menu != null && !TextUtils.isEmpty(AdasAlertSettingActivity.this.menu.getAdas_limber_crash())) {
                        int selectIndex = indexOfLimberCrash(AdasAlertSettingActivity.this.menu.getAdas_limber_crash());
                        SelectDialog dialog = new SelectDialog(AdasAlertSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_limber_crash_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(limberCrashNames), selectIndex);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Sends limberCrashValues at the chosen index, paired with the
                                // names list passed to the dialog.
                                updateSetting(limberCrashValues[which], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog before any request, and both the error callback and the response
     * callback of each branch hide it. The row position is computed here so the callback redraws
     * the row that was changed.
     */
    private void updateSetting(String value, SettingMenu menu) {
        showProgressDialog();
        int position = menuList.indexOf(menu);
        switch (menu) {
            case ADAS_LIMBER_LAUNCH:
                // Each option uses its own sender: sendFlagFive for launch, sendFlagThree for lane
                // departure and sendFlagFour for crash. Keep this mapping aligned with the
                // matching setter in the callback.
                MultiStringFlagRequest setFlagFiveRequest = new MultiStringFlagRequest(this,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String msg) {
                                hideProgressDialog();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean object) {
                                hideProgressDialog();
                                // The local menu changes only after the device reports true. A
                                // false response or an error leaves the old value displayed and
                                // does not alter the result.
                                if (object) {
                                    AdasAlertSettingActivity.this.menu.setAdas_limber_launch(value);
                                    // Redraws only the changed row, so bindView reruns lookup on
                                    // the new value and shows its name.
                                    adapter.notifyItemChanged(position);
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                    // Sets the result after each success, so the returned JSON
                                    // always holds the latest accepted values even when several
                                    // options are changed in one visit.
                                    returnResult();
                                } else {
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }
                            }
                        });
                // The request is sent only after its callback is built. The response then arrives
                // in the callback above, which updates the launch value.
                setFlagFiveRequest.sendFlagFive(value);
                break;
            case ADAS_LANE_DEPARTURE:
                MultiStringFlagRequest setFlagThreeRequest = new MultiStringFlagRequest(this,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String msg) {
                                hideProgressDialog();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean object) {
                                hideProgressDialog();
                                // Same success path as the launch branch, but it writes the lane
                                // departure field.
                                if (object) {
                                    AdasAlertSettingActivity.this.menu.setAdas_lane_departure(value);
                                    adapter.notifyItemChanged(position);
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                    returnResult();
                                } else {
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }
                            }
                        });
                // Sends the chosen value as the lane departure setting. The response is handled by
                // the callback above.
                setFlagThreeRequest.sendFlagThree(value);
                break;
            case ADAS_LIMBER_CRASH:
                MultiStringFlagRequest setFlagFourRequest = new MultiStringFlagRequest(this,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String msg) {
                                hideProgressDialog();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean object) {
                                hideProgressDialog();
                                // Same success path as the other branches, but it writes the crash
                                // field.
                                if (object) {
                                    AdasAlertSettingActivity.this.menu.setAdas_limber_crash(value);
                                    adapter.notifyItemChanged(position);
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                    returnResult();
                                } else {
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }
                            }
                        });
                // Sends the chosen value as the crash setting. The response is handled by the
                // callback above.
                setFlagFourRequest.sendFlagFour(value);
                break;
        }
    }
}

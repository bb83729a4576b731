/*
 * Shows a two-row settings list for a camera's speed watermark: an on/off toggle row and a
 * speed-unit row. The current settings arrive as a MenuSettings JSON string in the launch intent,
 * or from saved state after recreation, and are parsed in onCreate before the list binds. A tap
 * sends the new value to the device through SetCameraOptionAlt (toggle) or SetRecordOptionAlt
 * (unit, via updateMenuSetting). Only when the device answers true is the local MenuSettings
 * changed, the list refreshed and the updated JSON set as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.mstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.SetCameraOptionAlt;
import com.mibetro.dashcam.interactor.cardvapi.SetRecordOptionAlt;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarSpeedPositionWatermarkActivity extends BaseDeviceActivity {
    public static final String EXTRA_MENU = "menu";
    /**
     * Passed to startActivityForResult in launch, so the calling activity can match the result
     * produced by returnResult.
     */
    private static final int REQUEST_CODE = 1;

    private MenuSettings menuSettings;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Row order of the list; the adapter and view holders map a position directly to the entry at
     * that index.
     */
    private List<SettingMenu> settingMenus = new ArrayList<>();
    /**
     * The speed-unit name and value arrays are parallel: the name at index i is what the user sees
     * for the device value at index i.
     */
    private String[] positionNames, positionValues, speedUnitNames, speedUnitValues;

    /**
     * The caller must pass the current MenuSettings as JSON under EXTRA_MENU; the edited copy
     * comes back under the same key.
     */
    public static void launch(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, MstarSpeedPositionWatermarkActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadMenuItems() {
        // Cleared first so that calling this again does not duplicate rows.
        settingMenus.clear();
        settingMenus.add(SettingMenu.SPEED_WATERMARK);
        settingMenus.add(SettingMenu.SPEEDUNIT);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes the whole current model, so each successful change replaces the previous result
     * and the caller receives the latest state.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menuSettings));
        setKeptResult(Activity.RESULT_OK, intent);
    }

    /**
     * Only SPEEDUNIT sends a request here. The model keeps its old value on onError or a false
     * response, so the row keeps showing the previous unit.
     */
    private void updateMenuSetting(final String value, final SettingMenu menu) {
        showLoading();
        switch (menu) {
            case SPEEDUNIT:
                new SetRecordOptionAlt(this, 
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int code, String message) {
                                hideLoading();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean result) {
                                hideLoading();
                                if (result) {
                                    menuSettings.setSpeedUnit(value);
                                    adapter.notifyDataSetChanged();
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                    returnResult();
                                } else {
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }
                            }
                        }).request(value);
                break;
            default:
                break;
        }
    }

    // Index of key in list, or 0 when it is not found.
    public int findIndex(String key, String[] list) {
        // A null key never matches, because equals is called on the array element; with the
        // fallback of 0, an unknown or null unit shows the first name.
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(key))
                return i;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_position_watermark);
        setTitle(getString(R.string.speed_water_mark_settings));
        String menuJson = null;
        // Saved state is preferred over the intent so that changes made before recreation are
        // kept. The "" default means that if nothing was saved, menuSettings stays unparsed.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuJson = getIntent().getStringExtra(EXTRA_MENU);
        }

        if (!TextUtils.isEmpty(menuJson)) {
            menuSettings = JSON.parseObject(menuJson, MenuSettings.class);
        }

        // Loaded before the list is set up because bindView and onClick index into these arrays.
        positionNames = getResources().getStringArray(R.array.speed_position_watermark_names);
        positionValues = getResources().getStringArray(R.array.speed_position_watermark_values);
        speedUnitNames = getResources().getStringArray(R.array.speed_unit_names);
        speedUnitValues = getResources().getStringArray(R.array.mstar_speed_unit_values);

        initRecyclerView();
        loadMenuItems();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when parsing succeeded; otherwise the key is absent and onCreate reads the
        // "" default.
        if (menuSettings != null) {
            outState.putString(EXTRA_MENU, JSON.toJSONString(menuSettings));
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return settingMenus != null ? settingMenus.size() : 0;
        }

    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View arrowView, dividerView;
        TextView nameView, valueView;
        ImageView switchView;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Holders are recycled, so switch and arrow visibility are reset on every bind before
            // the row type sets its own.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu menu = settingMenus.get(position);
            switch (menu) {
                case SPEED_WATERMARK:
                    itemView.setOnClickListener(this);
                    nameView.setText(R.string.speed_water_mark_settings);
                    valueView.setText("");
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    // Only the exact string "ON" shows the open switch; "OFF", null or any other
                    // value shows it closed.
                    switchView.setImageResource("ON".equals(menuSettings.getSpeedStamp()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                    break;
                case SPEEDUNIT:
                    // While the stamp is not "ON", the unit row is hidden with GONE but still
                    // occupies its adapter position. The ON branch sets VISIBLE again because a
                    // recycled holder may have been hidden.
                    if ("ON".equals(menuSettings.getSpeedStamp())) {
                        itemView.setVisibility(View.VISIBLE);
                        nameView.setText(R.string.dc_speed_unit);
                        // Looks up the index of the stored unit among the values and shows the
                        // name at that index; for example, a unit equal to speedUnitValues[1]
                        // shows speedUnitNames[1].
                        valueView.setText(speedUnitNames[findIndex(menuSettings.getSpeedUnit(), speedUnitValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setVisibility(View.GONE);
                        itemView.setOnClickListener(this);
                    }
                    break;
                default:
                    break;
            }
            // The divider goes under every row except the last; with the two rows loaded, only the
            // toggle row has one.
            if (position < settingMenus.size() - 1) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            SettingMenu menu = settingMenus.get(getAdapterPosition());
            switch (menu) {
                case SPEED_WATERMARK:
                    // Sends the opposite of the current stamp. onResponse flips the same field
                    // again, so the device and the model agree as long as the stamp is unchanged
                    // in between. For example, "ON" sends "OFF", and success stores "OFF" and
                    // hides the unit row.
                    new SetCameraOptionAlt(
                            MstarSpeedPositionWatermarkActivity.this, 
                            new ResponseCallback2<Boolean>() {
                                @Override
                                public void onError(int code, String message) {
                                    hideLoading();
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(Boolean result) {
                                    hideLoading();
                                    if (result) {
                                        menuSettings.setSpeedStamp("ON".equals(menuSettings.getSpeedStamp()) ? "OFF" : "ON");
                                        // Rebinding both rows makes the unit row's visibility
                                        // follow the new stamp.
                                        adapter.notifyDataSetChanged();
                                        returnResult();
                                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                    } else {
                                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                    }
                                }
                            }).request("ON".equals(menuSettings.getSpeedStamp()) ? "OFF" : "ON");

                    break;
                case SPEEDUNIT:
                    // Pre-selects the current unit in the dialog, falling back to the first option
                    // through findIndex.
                    int selectIndex = findIndex(menuSettings.getSpeedUnit(), speedUnitValues);
                    SelectDialog selectDialog = new SelectDialog(MstarSpeedPositionWatermarkActivity.this);
                    selectDialog.setTitle(getString(R.string.dc_speed_unit));
                    selectDialog.setConfirmMode(true);
                    selectDialog.setOptionsWithSelected(Arrays.asList(speedUnitNames), selectIndex);
                    selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int itemPosition) {
                            // itemPosition indexes the name list given to the dialog, so the value
                            // at the same index in the parallel array is sent to the device.
                            updateMenuSetting(speedUnitValues[itemPosition], menu);
                        }
                    });
                    selectDialog.show();
                    break;
                default:
                    break;
            }
        }
    }
}

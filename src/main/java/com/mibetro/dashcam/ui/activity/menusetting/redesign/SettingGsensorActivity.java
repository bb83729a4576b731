/*
 * Lets the user pick the G-sensor collision level from a fixed list of named options. The menu
 * comes as JSON from the saved state or from the launching intent. Tapping a different row sends
 * the matching value over Wi-Fi with SetWifiRequest. On a true response the activity updates
 * collision_level, moves the selected mark and sets the result. DashCamUtils.finishActivity is
 * called after every response, though not after an error.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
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
import com.mibetro.dashcam.interactor.hisicardvapi.SetWifiRequest;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingGsensorActivity extends BaseDeviceActivity {

    public static final String EXTRA_MENU = "menu";
    private static final int REQUEST_CODE = 1;
    private List<String> namesList = new ArrayList<>();
    private GsensorAdapter adapter;
    /**
     * Parsed from JSON in onCreate; it stays null when no JSON is present.
     */
    private HisiMenu menu;
    private RecyclerView recyclerView;
    /**
     * Display labels, read in step with values: the label at position i is shown for values[i].
     */
    private String[] names;
    private String[] values;
    /**
     * Row currently marked as selected: the index of the menu's collision level in values.
     */
    private int selectedIndex;
    /**
     * Kept so the anonymous response callback can pass and finish this activity, since this inside
     * it refers to the callback.
     */
    private SettingGsensorActivity activity;

    /**
     * Starts for result with request code 1; the updated menu JSON comes back under EXTRA_MENU.
     */
    public static void launch(Activity context, String deviceId, String menuStr) {
        Intent intent = new Intent(context, SettingGsensorActivity.class);
        intent.putExtra(EXTRA_MENU, menuStr);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadOptions() {
        names = getResources().getStringArray(R.array.common_redesign_four_with_off_names);
        values = getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        // Run after menu is parsed, so the current level can be matched against the values array.
        selectedIndex = DashCamUtils.indexOfString(values, menu.getCollision_level());
        namesList = Arrays.asList(names);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_gsensor);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_gsensor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_gsensor_explain2);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GsensorAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
    }

    /**
     * Saves the edited menu under the same key, so a recreated activity restores the changed level
     * instead of the intent's original.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (menu != null) {
            outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_gsensor_title);
        String menuJson;
        if (savedInstanceState != null) {
            // Restored state takes priority over the intent; a missing key gives an empty string.
            menuJson = savedInstanceState.getString("menu", "");
        } else {
            Intent intent = getIntent();
            menuJson = intent.getStringExtra(EXTRA_MENU);
        }
        // A null or empty string leaves menu unset.
        if (!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        activity = this;
        initViews();
        loadOptions();
    }

    public class GsensorAdapter extends RecyclerView.Adapter<GsensorAdapter.GsensorViewHolder> {

        @Override
        public void onBindViewHolder(GsensorViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public GsensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GsensorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return namesList == null ? 0 : namesList.size();
        }

        public class GsensorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView selectedView;
            /**
             * Row index stored at bind time; onClick uses it to pick the value to send.
             */
            int position;

            public GsensorViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                selectedView = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameView.setText(namesList.get(position));
                if (selectedIndex == position) {
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackgroundResource(R.drawable.bg_setting_item_selected);
                } else {
                    selectedView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackgroundResource(R.drawable.bg_setting_item_unselected);
                }
            }

            /**
             * Tapping the row that is already selected only shows the success snack and sends
             * nothing.
             */
            @Override
            public void onClick(View view) {
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    return;
                }
                adapter.notifyItemChanged(selectedIndex);
                // Captured here so the callback can store the same value it sent.
                String sentitivity = values[position];
                showProgressDialog();
                new SetWifiRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int i, String error) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            menu.setCollision_level(sentitivity);
                            // Keeps the old index so both rows can be redrawn. For example, with
                            // row 1 selected and row 3 tapped, selectedIndex becomes 3 and rows 3
                            // and 1 are rebound.
                            int selected = selectedIndex;
                            selectedIndex = GsensorViewHolder.this.getBindingAdapterPosition();
                            adapter.notifyItemChanged(selectedIndex);
                            adapter.notifyItemChanged(selected);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                        // Runs after both a true and a false response, but not in onError.
                        DashCamUtils.finishActivity(activity);
                    }
                }).sendWifi(sentitivity);
            }
        }

    }
}

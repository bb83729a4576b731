/*
 * Lets the user pick how long the dash cam waits before entering parking monitoring, from a
 * single-choice list. The current menu arrives as JSON, is parsed into a HisiMenu, and its parking
 * enter-time value picks the highlighted row. Tapping a different row sends that row's value
 * through HisiCardOptionRequest; on success the menu is updated, returned as JSON in the activity
 * result, and the screen closes.
 */
package com.mibetro.dashcam.ui.activity;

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
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardOptionRequest;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.widget.CustomRootView;

import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback;
import resources.ResourceUtils;

public class ParkMonitorEnterTimeActivity extends BaseDeviceActivity {

    public final static String MENU_EXTRA = "key_menu";

    /**
     * Parsed device menu; edited in place on success and serialized back as the result.
     */
    private HisiMenu menu;
    private RecyclerView recyclerView;
    private MenuAdapter adapter;
    /**
     * Parallel arrays: the row at index i shows entertimeNames[i] and sends entertimeValues[i], so
     * both resources need the same order and length.
     */
    private String[] entertimeValues;
    private String[] entertimeNames;
    /**
     * Holds the display names from entertimeNames, not the values; its size is the adapter's row
     * count.
     */
    private List<String> entertimeValueList;
    private Context context;


    private CustomRootView rootView;

    /**
     * Row index of the device's current setting, found by matching the menu value against the
     * values array; that row shows the tick and accent color.
     */
    private int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_park_monitor_entertime);

        String menuJson;
        // The menu is read under the literal key "menu"; nothing saves it, so a recreated screen
        // falls back to the launching intent.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString("menu", getIntent().getStringExtra("menu"));
        } else {
            menuJson = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }

        context = this;

        initEntertimeOptions();
        initRecyclerView();
        initOptionalViews();
    }

    private void initEntertimeOptions() {
        // These plugin names take the _2500 label array and every other plugin the _0009 one; both
        // share one values array, so only the labels differ.
        if ("Mai2500HisiDashCamIntl".equals(getPluginName()) ||
                "Mai2500HisiDashCam".equals(getPluginName()) ||
                "Mai2400HisiDashCam".equals(getPluginName()) ||
                "Mai2401HisiDashCam".equals(getPluginName()) ||
                "Mai1300HisDashCam".equals(getPluginName())) {
            entertimeNames = getResources().getStringArray(R.array.parking_entertime_names_2500);
        } else {
            entertimeNames = getResources().getStringArray(R.array.parking_entertime_names_0009);
        }
        entertimeValues = getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);
        // Reading the menu here needs menu to be non-null, which depends on the launch passing a
        // non-empty menu JSON.
        selectedIndex = DashCamUtils.indexOfString(entertimeValues, menu.getParking_entertime());
        entertimeValueList = Arrays.asList(entertimeNames);
    }

    private void initOptionalViews() {

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.base.R.layout.item_list_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            // Zero until initEntertimeOptions has filled the list.
            return entertimeValueList == null ? 0 : entertimeValueList.size();
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView selectIcon;
            TextView valueView;

            int position;

            public MenuViewHolder(View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(com.mibetro.midrive.base.R.id.select);
                // Every row gets the tick drawable up front; bindView only toggles its visibility.
                selectIcon.setImageDrawable(ResourceUtils.getDrawable(ParkMonitorEnterTimeActivity.this, com.mibetro.midrive.base.R.drawable.base_ic_select_tick));
                valueView = itemView.findViewById(R.id.value);
                itemView.setOnClickListener(this);
            }

            /**
             * The position is stored for onClick because a holder is rebound to other rows as the
             * list scrolls.
             */
            public void bindView(int position) {
                this.position = position;
                valueView.setText(entertimeValueList.get(position));
                if (selectedIndex == position) {
                    selectIcon.setVisibility(View.VISIBLE);
                    valueView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.dialog_text));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the already-selected row sends nothing and returns the unchanged menu as
                // a success.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    returnMenuResult();
                    return;
                }

                final String value = entertimeValues[position];
                // On a true response the new value is written into menu before returnMenuResult
                // serializes it; on error or a false response the menu and selection stay as they
                // were and the screen stays open.
                new HisiCardOptionRequest(context, new ResponseCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        hideProgressDialog();
                        if (response) {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            menu.setParking_entertime(value);
                            // Moves the tick to this row and redraws the list before the screen
                            // closes.
                            selectedIndex = getAdapterPosition();
                            adapter.notifyDataSetChanged();
                            returnMenuResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendCommand(value);
            }
        }
    }

    /**
     * Returns the menu under the same "menu" key onCreate reads, with RESULT_OK, then closes the
     * screen.
     */
    private void returnMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

/*
 * Lists the parking-mode enter-time options as a single-choice list and sends the chosen one to
 * the device. Display names and device values come from two parallel resource arrays, and the row
 * matching the current power-off delay in menuSettings is highlighted. Tapping a row sends that
 * row's value through ArgStatusCheckRequest. Only a true response stores the value in
 * menuSettings, returns the settings as the "menu" extra and finishes the screen.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.mstar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import callback.ResponseCallback2;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusCheckRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.widget.CustomRootView;

import java.util.Arrays;
import java.util.List;

public class MstarParkMonitorEnterTimeActivity extends BaseDeviceActivity{
public static final String KEY_MENU = "key_menu";
    private String[] names;
    private String[] values;
    /**
     * The list position of the current delay value; the holder highlights the row whose position
     * equals it.
     */
    private int selectedIndex;
    private CustomRootView rootView5;
    private MstarParkMonitorEnterTimeAdapter adapter;
    private List<String> nameList;
    private Context context;
    private MenuSettings menuSettings;
    private RecyclerView recyclerView;


    /**
     * Row i shows names[i] and sends values[i], so both arrays must have the same order and
     * length.
     */
    private void loadOptions() {
        names = getResources().getStringArray(R.array.parking_entertime_names_2500);
        values = getResources().getStringArray(R.array.mstar_parking_entertime_values);
        // Reads the current delay, so it runs after onCreate has parsed menuSettings.
        selectedIndex = DashCamUtils.indexOfString(values, menuSettings.getPowerOffDelay());
        nameList = Arrays.asList(names);
    }
    private void initPlaceholder() {
    }

    private void initRootView() {

        rootView5 = findViewById(com.mibetro.midrive.base.R.id.root);
        setRecordState(false,  Color.parseColor("#38ABB0"));

    }



    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MstarParkMonitorEnterTimeAdapter();
        recyclerView.setAdapter(adapter);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRootView();
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_park_monitor_entertime);
        String menu;
        if (savedInstanceState != null) {
            // Saved state is preferred over the intent, using the same "menu" key that
            // onSaveInstanceState writes.
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }
        // Kept for the request constructor and for the string lookups in its callbacks.
        context = this;
        loadOptions();
        initRecyclerView();
        initPlaceholder();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }


    /**
     * A successful pick ends the screen at once, and the caller receives the whole updated
     * settings as JSON.
     */
    private void returnMenuResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, data);
        finish();
    }
    public class MstarParkMonitorEnterTimeAdapter extends RecyclerView.Adapter<MstarParkMonitorEnterTimeAdapter.SingleSelectViewHolder> {

        @Override
        public void onBindViewHolder(SingleSelectViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MstarParkMonitorEnterTimeAdapter.SingleSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MstarParkMonitorEnterTimeAdapter.SingleSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.base.R.layout.item_list_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            return nameList == null ? 0 : nameList.size();
        }

        public class SingleSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView selectView;
            TextView valueView;
            /**
             * Recorded at bind time so onClick knows which value the tapped row stands for.
             */
            int position;

            public SingleSelectViewHolder(View itemView) {
                super(itemView);
                selectView = itemView.findViewById(com.mibetro.midrive.base.R.id.select);
                valueView = itemView.findViewById(R.id.value);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                valueView.setText(nameList.get(position));
                // Exactly one row, the one at selectedIndex, gets the check mark and accent color;
                // every other row gets the default look.
                if (selectedIndex == position) {
                    selectView.setVisibility(View.VISIBLE);
                    valueView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    selectView.setVisibility(View.INVISIBLE);
                    valueView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.dialog_btn_text));
                }
            }

            @Override
            public void onClick(View v) {
                // Reads the value at the same index as the displayed name.
                final String value = MstarParkMonitorEnterTimeActivity.this.values[position];
                new ArgStatusCheckRequest(context, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideProgressDialog();
                        showSnack(context.getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean resp) {
                        hideProgressDialog();
                        if (resp) {
                            // The local settings change only after the device confirms, so a
                            // failure leaves the previous delay in place.
                            menuSettings.setPowerOffDelay(value);

                            returnMenuResult();

                            adapter.notifyDataSetChanged();
                            showSnack(context.getString(com.mibetro.midrive.base.R.string.modify_success));
                        } else {
                            showSnack(context.getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).checkStatusWithArg(value);

            }
        }
    }


}

/*
 * Lets the user pick the HDR (WDR) mode from the wdr_names labels paired by position with
 * hisi_wdr_values. loadOptions marks the current mode and creates a presenter that matches the
 * connection type. A tap on a different row passes the value to presenter.setHdrMode. The
 * presenter's result then arrives through onWdrChanged or onModifyFailed, which update hisiMenu,
 * the list and the result intent.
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
import com.mibetro.dashcam.ui.activity.menusetting.present.HdrPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.HdrSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import com.mibetro.dashcam.ui.activity.menusetting.contract.HdrContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingHDRActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;
    private List<String> namesList = new ArrayList<>();
    private HdrAdapter adapter;
    private RecyclerView recyclerView;
    private String[] names;
    private String[] values;
    private int selectedIndex;
    /**
     * A field initializer may use this; the view holders use it to load background drawables.
     */
    private final Context context = this;
    /**
     * Stays null if the connection type matches neither flag in loadOptions.
     */
    HdrContract presenter;

    /**
     * Starts for result with request code 1; the caller gets the updated menu JSON under "menu".
     */
    public static void launch(Activity context, String deviceId, String menuMsg, int conType) {
        Intent intent = new Intent(context, SettingHDRActivity.class);
        intent.putExtra("menu", menuMsg);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Builds the option arrays and the presenter. It must run after initViews in onCreate, since
     * it depends on the inherited hisiMenu being set.
     */
    private void loadOptions() {
        names = getResources().getStringArray(R.array.wdr_names);
        values = getResources().getStringArray(R.array.hisi_wdr_values);
        // Row marked as selected: the position of the menu's current wdr_enable in values.
        selectedIndex = DashCamUtils.indexOfString(values, hisiMenu.getWdr_enable());
        namesList = Arrays.asList(names);
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new HdrPresenter(this);
        }
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new HdrSettingPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_hdr);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_hdr_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_hdr_explain2);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HdrAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }

    /**
     * Hides the progress dialog and reports failure while leaving the screen open with its
     * selection unchanged.
     */
    public void onModifyFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * The selection is recomputed from the value that was confirmed, not from the tapped row. For
     * example, if value equals values[2], row 2 becomes selected.
     */
    public void onWdrChanged(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            hisiMenu.setWdr_enable(value);
            selectedIndex = DashCamUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        // Called on both success and failure of the result.
        DashCamUtils.finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle("HDR");
        initViews();
        loadOptions();
    }

    public class HdrAdapter extends RecyclerView.Adapter<HdrAdapter.HdrViewHolder> {

        @Override
        public void onBindViewHolder(HdrViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public HdrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HdrViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return namesList == null ? 0 : namesList.size();
        }

        public class HdrViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView selectedView;
            int position;

            public HdrViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                selectedView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameView.setText(namesList.get(position));
                if (selectedIndex == position) {
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View view) {
                // Re-selecting the current mode sends nothing; it shows success and calls
                // finishActivity straight away.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingHDRActivity.this);
                    return;
                }
                // Nothing changes locally here; the selection moves only when onWdrChanged reports
                // success.
                String wdr = values[position];
                showProgressDialog();
                presenter.setHdrMode(wdr);
            }
        }
    }
}

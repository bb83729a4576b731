/*
 * Shows a single-choice list for the P1N0enable setting and sends a new choice to the device
 * through a presenter. onCreate parses its own HisiMenu from JSON, taken from the saved-state
 * bundle if present or else from the launch intent. It then builds the list views, and
 * loadSettings marks the row matching the menu's current value and picks a presenter by connection
 * type. Tapping a different row shows loading and passes that row's value to the presenter. On a
 * successful onModifyResult the parsed menu is updated and returned as JSON under EXTRA_MENU2
 * before the screen closes.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.AntiFlickerPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.P1nPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.P1nListener;

/**
 * connectionType, deviceId and the loading and snack helpers used here are not declared in this
 * class and so come from BleSettingActivity.
 */
public class SettingP1nActivity extends BleSettingActivity {
    /**
     * Passed to startActivityForResult so the caller can match the returned result to this screen.
     */
    private static final int REQUEST_CODE = 0x01;

    /**
     * One key used for the launch extra, the saved-state bundle read in onCreate, and the result
     * intent.
     */
    public final static String EXTRA_MENU2 = "menu";

    private RecyclerView recyclerView;
    private LightAdapter adapter;
    /**
     * Parallel arrays: names[i] labels row i and values[i] is the value sent when row i is picked.
     */
    private String[] names;
    private String[] values;
    /**
     * Index into values of the current setting; the row at this position is drawn checked.
     */
    private int selectedIndex;

    private Context context = this;

    /**
     * Empty until loadSettings assigns the names, so getItemCount reads an empty list before that.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Assigned only in loadSettings, and only for the two connection types checked there.
     */
    P1nListener presenter;

    /**
     * This screen's own parsed copy of the menu; P1N0enable is read from it and written back to
     * it.
     */
    private com.mibetro.dashcam.model.hisi.HisiMenu menu;

    public static void start(Activity activity, String deviceId, String menu, int connectType) {
        Intent intent = new Intent(activity, SettingP1nActivity.class);
        intent.putExtra(EXTRA_MENU2, menu);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("con_type", connectType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadSettings() {
        names = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        values = getResources().getStringArray(R.array.video_frame_rate);
        // Reads menu, so onCreate must parse it before calling loadSettings. Example: a current
        // value equal to values[2] checks row 2.
        selectedIndex = DashCamUtils.indexOfString(values, menu.getP1N0enable());
        items = Arrays.asList(names);
        // Choose the presenter that matches the connection type
        if (connectionType == DashCamConstants.VersionFlagOneBis){
            presenter =new P1nPresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis){
            // The BLE variant also gets the device found by deviceId in DeviceDatabase, passed
            // through BleDeviceManager.getOrUpdateDevice.
            presenter =new AntiFlickerPresenter(this,
                    BleDeviceManager.getInstance().getOrUpdateDevice(deviceId,
                            DeviceDatabase.getInstance(this)
                                    .getDeviceById(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_p1n);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_p1n_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_p1n_explain2);
        // Attached with an empty items list; layout happens after onCreate returns, so the names
        // assigned in loadSettings are what gets drawn.
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LightAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets RESULT_OK with the updated menu JSON; it does not close the screen.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU2, JSON.toJSONString(menu));
        setResult(RESULT_OK, intent);
    }

    public void onModifyFailed() {
        hideLoading();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * finish tells whether the change succeeded. The screen closes in both cases, and only success
     * updates menu, moves the checkmark and sets a result.
     */
    public void onModifyResult(Boolean finish, String value) {
        hideLoading();
        if (finish) {
            menu.setP1N0enable(value);
            // Taken from the value reported back, so the checked row reflects the confirmed
            // setting.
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
        setTitle(R.string.video_frame_rate_dr0016);
        String temp;
        // On recreation the saved bundle wins over the launch intent; a missing key there yields
        // "".
        if (savedInstanceState != null) {
            temp = savedInstanceState.getString(EXTRA_MENU2, "");
        } else {
            temp = getIntent().getStringExtra(EXTRA_MENU2);
        }
        // Parsing is skipped for null or empty text, leaving menu unset.
        if (!TextUtils.isEmpty(temp)) {
            menu = JSON.parseObject(temp, com.mibetro.dashcam.model.hisi.HisiMenu.class);
        }
        // Runs after parsing because loadSettings reads menu.
        initViews();
        loadSettings();
    }

    /**
     * Holds no data of its own: it reads the activity's items and selectedIndex directly.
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
             * Row index from the last bindView call, used by onClick to pick the value to send.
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
                // The checked row gets a visible check, accent text and the selected background;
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
                // Re-picking the current value sends nothing and closes at once with a success
                // message, without setting a result.
                if (selectedIndex == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingP1nActivity.this);
                } else {
                    showLoading();
                    // Example: tapping row 1 sends values[1]. Loading stays shown until
                    // onModifyResult or onModifyFailed hides it.
                    String value = values[position];
                    presenter.setValue(value);
                }

            }
        }
    }


}

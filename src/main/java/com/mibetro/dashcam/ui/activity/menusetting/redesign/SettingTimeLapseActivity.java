/*
 * Lists the time-lapse recording options and marks the one that matches hisiMenu's current
 * setting. names and values are parallel resource arrays, so one row position indexes both.
 * Tapping another row sends values[position] through the presenter chosen by connectionType. For
 * VersionFlagOneBis, any non-default value first needs a parking-wire check and a confirmation
 * dialog. onLapseSetResult and onLapseSetSilentResult update hisiMenu and the selection, refresh
 * the list, set the activity result and finish the screen. Nested adapter classes read the outer
 * state through the static accessors at the end.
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
import com.mibetro.dashcam.ui.activity.menusetting.present.TimeLapsePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingTimeLapsePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ActionCallback;
import com.mibetro.dashcam.ui.activity.menusetting.contract.TimeLapseListener;

public class SettingTimeLapseActivity extends BleSettingActivity {
    /**
     * Request code that start passes to startActivityForResult.
     */
    private static final int REQUEST_CODE = 1;
    private String[] names;
    private String[] values;
    private TimeLapseAdapter adapter;
    /**
     * Index into values, and so into names, of the current setting; bindView highlights the row
     * whose position equals it.
     */
    private int selectedIndex;
    /**
     * Starts empty so the adapter reports zero rows until initData assigns the names list.
     */
    private List<String> items = new ArrayList<>();
    private Context context;
    TimeLapseListener presenter;
    private RecyclerView recyclerView;

    public static void start(Activity activity,String deviceId, String menu,int conectionType) {
        Intent starter = new Intent(activity, SettingTimeLapseActivity.class);
        starter.putExtra("menu", menu);
        starter.putExtra("con_type", conectionType);
        starter.putExtra("deviceId", deviceId);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }

    /**
     * selectedIndex is looked up by matching hisiMenu's lapserec value against values, which needs
     * hisiMenu to be set. onCreate calls this after initView; the adapter reads items on each
     * count, so it sees the list assigned here.
     */
    private void initData() {

        names = getResources().getStringArray(R.array.time_lapse_names);
        values = getResources().getStringArray(R.array.hisi_time_lapse_valuse);
        selectedIndex = DashCamUtils.indexOfString(values, hisiMenu.getLapserec_on());
        items = Arrays.asList(names);

        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new TimeLapsePresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new SettingTimeLapsePresenter(this,BleDeviceManager.getInstance().getOrUpdateDevice(deviceId,DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
    }

    private void initView() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_time_lapse);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_time_lapse_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_time_lapse_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager (new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        /* RecyclerView 的适配器对象 */
        adapter = new TimeLapseAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_time_lapse_title);
        context = this;
        initView();
        initData();

    }

    /**
     * Always requests "1". onEnableChanged hands this to showOpenAlert as the button action.
     */
    private void sendEnable() throws Exception {
        showProgressDialog();
        presenter.setTimeLapse("1");
    }

    /**
     * Runs the callback and prints any exception it throws, so the dialog's click handler never
     * propagates it.
     */
    private static void runSafely(ActionCallback actionCallback, View view) {
        try {
            actionCallback.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the menu is returned, serialized as JSON under "menu".
     */
    private void sendResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * 修改失败
     */
    public void onModifyFail() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * true asks for confirmation and then sends the enable request; false only shows the
     * not-connected alert.
     */
    public void onEnableChanged(boolean result) {

        if (result) {
            showOpenAlert(() -> sendEnable());
        } else {
            showNotConnectedAlert();
        }
    }

    /**
     * On success the confirmed value is stored, the highlight moves to its index, and the result
     * is set. The screen finishes whether the change succeeded or failed.
     */
    public void onLapseSetResult(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            hisiMenu.setLapserec_on(value);
            selectedIndex = DashCamUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        DashCamUtils.finishActivity(this);
    }

    /**
     * Same as onLapseSetResult, but without the success message.
     */
    public void onLapseSetSilentResult(Boolean result, String value) {
        hideProgressDialog();
        if (result) {
            hisiMenu.setLapserec_on(value);
            selectedIndex = DashCamUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            sendResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        DashCamUtils.finishActivity(this);
    }

    public void showNotConnectedAlert() {
        MessageDialog alertDialog = new MessageDialog(context);
        alertDialog.setMessage(context.getString(R.string.dc_parking_wire_not_connect_timelapse_alert));
        alertDialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        alertDialog.show();
    }

    /**
     * The single button runs the callback through runSafely.
     */
    public void showOpenAlert(ActionCallback actionCallback) {
        MessageDialog alertDialog = new MessageDialog(context);
        alertDialog.setMessage(context.getString(R.string.dc_parking_wire_open_alert));
        alertDialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), v -> runSafely(actionCallback, v));
        alertDialog.show();
    }

    public class TimeLapseAdapter extends RecyclerView.Adapter<TimeLapseAdapter.TimeLapseViewHolder> {

        @Override
        public void onBindViewHolder(TimeLapseViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public TimeLapseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimeLapseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            // Counts the rows in items.
            return getItems(SettingTimeLapseActivity.this) == null ? 0 : getItems(SettingTimeLapseActivity.this).size();
        }

        public class TimeLapseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView selectedIcon;
            /**
             * The row last bound to this holder; onClick uses it to pick the value.
             */
            int position;

            public TimeLapseViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            /**
             * These two methods are the actions passed to showWireOpenConfirm: one finishes
             * without sending, the other sends the chosen value.
             */
            private void commitSettings() throws Exception {
                DashCamUtils.finishActivity(SettingTimeLapseActivity.this);
            }

            private void applyValue(String value) throws Exception {
                showProgressDialog();
                presenter.setTimeLapse(value);
            }

            /**
             * aBoolean is the parking-wire check result: true shows the confirmation dialog, false
             * shows the not-connected alert. The progress dialog that onClick opened is hidden
             * first.
             */
            private void onConfirmResult(String value, Boolean aBoolean) throws Exception {
                hideProgressDialog();
                if (aBoolean)
                    DialogHelper.showWireOpenConfirm(getContext(SettingTimeLapseActivity.this), () -> commitSettings(), () -> applyValue(value), getPluginName());
                else
                    DialogHelper.showTimelapseNotConnectedAlert(getContext(SettingTimeLapseActivity.this));
            }

            private void onError(Throwable throwable) throws Exception {
                hideProgressDialog();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            /**
             * Only the selected row shows the icon, accent text and selected background. INVISIBLE
             * hides the icon while keeping its space in the layout.
             */
            public void bindView(int position) {
                this.position = position;
                nameView.setText((CharSequence) getItems(SettingTimeLapseActivity.this).get(position));
                if (getSelectedIndex(SettingTimeLapseActivity.this) == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(getContext(SettingTimeLapseActivity.this), R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(getContext(SettingTimeLapseActivity.this), R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected reports success and finishes without
                // contacting the device.
                if (getSelectedIndex(SettingTimeLapseActivity.this) == position) {
                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingTimeLapseActivity.this);
                    return;
                }
                String value = getValues(SettingTimeLapseActivity.this)[position];
                showProgressDialog();
                // With VersionFlagOneBis, the default value is sent directly and any other value
                // waits for the parking-wire check. VersionFlagTwoBis always sends directly.
                if (connectionType == DashCamConstants.VersionFlagOneBis) {
                    if (DashCamConstants.VersionDefaultZero.equals(value)) {
                        presenter.setTimeLapse(value);
                    } else {
                        // The cast holds because initData creates a TimeLapsePresenter for this
                        // connection type. The subscription goes through addDisposable, and errors
                        // are routed to onError.
                        addDisposable(((TimeLapsePresenter) presenter).checkParkingWire().subscribe(aBoolean -> onConfirmResult(value, aBoolean), throwable -> onError(throwable)));
                    }
                } else if (connectionType == DashCamConstants.VersionFlagTwoBis) {
                    presenter.setTimeLapse(value);
                }
            }
        }
    }


    /**
     * Static accessors that let the nested adapter and holder read the outer activity's fields.
     */
    static List getItems(SettingTimeLapseActivity settingTimeLapseActivity) {
        return settingTimeLapseActivity.items;
    }

    static Context getContext(SettingTimeLapseActivity settingTimeLapseActivity) {
        return settingTimeLapseActivity.context;
    }

    static int getSelectedIndex(SettingTimeLapseActivity settingTimeLapseActivity) {
        return settingTimeLapseActivity.selectedIndex;
    }

    static String[] getValues(SettingTimeLapseActivity settingTimeLapseActivity) {
        return settingTimeLapseActivity.values;
    }
}

/*
 * A screen where the user picks one of two filter types, then confirms. The chosen type is sent to
 * the device, its run times are queried, and the result is stored as a filter element linked to
 * the device's info record. onCreate first makes sure the device info points to some filter
 * element, creating a zero-time one if it has none. The two-row list toggles mutually exclusive
 * flags and enables the action button while one is set. applyFilterStep chains the Bluetooth
 * requests: the change-type response starts the run-time query, and that query's response saves
 * the element and finishes with RESULT_OK.
 */
package com.mibetro.airpurifier.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import airpurifier.config.BleCommandBuilder;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.manager.DatabaseService;
import analytics.AppConstants;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.Logger2;
import com.inuker.bluetooth.library.utils.ByteUtils;

public class DeviceFilterElementAddActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * At most one of these is true, because selecting either row clears the other.
     */
    private boolean pm25Checked, formaldehydeChecked;

    private static final int STEP_CHANGE_TYPE = 0;

    private static final int STEP_QUERY_RUNTIME = 1;

    private static final int STEP_SAVE = 2;

    private TextView actionButton;
    private FilterAdapter adapter;

    private RecyclerView recyclerView;

    private DBDeviceFilterElement filterElement;
    private DBDeviceInfo deviceInfo;
    private DatabaseService deviceManager;

    private void applyFilterStep(int step, DBDeviceFilterElement filterElement) {
        if (step == STEP_CHANGE_TYPE) {
            // Type 0 is sent for the first row, and 1 whenever the first row is not checked.
            int type = pm25Checked ? 0 : 1;

            sendRequest(BleCommandBuilder.buildChangeTypeCommand(type), new BleConnectionManager.ResponseHandler<byte[]>() {


                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    hideLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public boolean isEnabled() {
                    // Reports the handler as live until the activity reaches DESTROYED.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    hideLoading();
                    BleNotifyResult result = new BleNotifyResult(data);
                    // Only a reply echoing the set-type command advances. The decoded payload is
                    // unboxed to int, so parseData must return an Integer for this command.
                    if(result.getCmd() == BleCommandBuilder.CMD_SET_FILTER_TYPE){
                        int filterType = (int) result.getData();
                        filterElement.setFilterType(filterType);
                        // Chains the second request from inside the first reply, so the query is
                        // sent only after the type change is acknowledged.
                        applyFilterStep(STEP_QUERY_RUNTIME, filterElement);
                    }else{
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }
            });

        } else if (step == STEP_QUERY_RUNTIME) {

            // Three zero-valued integers, encoded by ByteUtils.fromInt, go out as the speed,
            // standard and silent times of the query.
            byte[] speedO = ByteUtils.fromInt(0, true);
            byte[] standardO = ByteUtils.fromInt(0, true);
            byte[] silentO = ByteUtils.fromInt(0, true);

            sendRequest(BleCommandBuilder.buildQueryRuntimeCommand(speedO, standardO, silentO), new BleConnectionManager.ResponseHandler<byte[]>() {


                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    hideLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public boolean isEnabled() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    // Loading is hidden before checking the reply, so the spinner closes on both
                    // success and mismatch.
                    hideLoading();
                    BleNotifyResult result = new BleNotifyResult(data);
                    if(result.getCmd() == BleCommandBuilder.CMD_FILTER_TIME){

                        Logger2.debugTag("dbg", "  "+ ByteUtils.byteToHexString(data));
                        AirPurifierRunTime runTime = (AirPurifierRunTime) result.getData();
                        // The timestamp is corrected by the cloud time offset, as in onCreate, so
                        // stored times share one clock.
                        long nowTime = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
                        filterElement.setLastUpdateTime(nowTime);
                        filterElement.setSpeedTime(runTime.getSpeed_op_time());
                        filterElement.setStandardTime(runTime.getStandard_op_time());
                        filterElement.setSilentTime(runTime.getSilent_op_time());
                        filterElement.setAirCache(0d);
                        // The id of the element returned by the save is written into the device
                        // info, so the device now refers to this element.
                        DBDeviceFilterElement element = deviceManager.saveFilterElement(filterElement);
                        deviceInfo.setFilterId(element.getId());
                        deviceManager.saveDeviceInfo(deviceInfo);
                        showSnack(getString(R.string.ap_device_filter_change_success));
                        // Reports success to the launching screen before closing.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else{
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }
            });

        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceFilterElementAddActivity.this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setItemAnimator(itemAnimator);
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);

        actionButton = (TextView) findViewById(R.id.action_buttom);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_buttom:
                MessageDialog confirmDialog = new MessageDialog(DeviceFilterElementAddActivity.this);
                confirmDialog.setMessage(getString(R.string.ap_device_filter_add_tip));
                confirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                confirmDialog.setRightButton(getString(R.string.ap_device_filter_change_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shown here and hidden in each response and failure callback of the
                        // steps.
                        showLoading();
                        // A fresh local element carrying only the device id; the type and run
                        // times are filled in by the two steps. The field loaded in onCreate is
                        // not used here.
                        DBDeviceFilterElement filterElement = new DBDeviceFilterElement();
                        filterElement.setDeviceId(getCurrentDeviceId());
                        applyFilterStep(STEP_CHANGE_TYPE, filterElement);
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {


        public FilterAdapter() {
            super();

        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bindItem();
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_add, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Always two rows: index 0 for the first filter type, index 1 for the second.
            return 2;
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView checkbox;
        View divider;

        public FilterViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }


        public void bindItem() {
            switch (getAdapterPosition()) {
                case 0:
                    title.setText(R.string.ap_filter_element_name_pm25);
                    checkbox.setImageResource(pm25Checked ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                    break;
                case 1:
                    checkbox.setImageResource(formaldehydeChecked ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                    title.setText(R.string.ap_filter_element_name_formaldehyde);
                    break;
            }
            // The divider shows only under row 0, so the last row has none.
            divider.setVisibility(getAdapterPosition() < 1 ? View.VISIBLE :View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Tapping a row flips it and clears the other. Example: with the first row checked,
            // tapping row 1 checks row 1 and unchecks row 0. Tapping the checked row again leaves
            // neither row checked, which disables the button.
            switch (getAdapterPosition()) {
                case 0:
                    pm25Checked = !pm25Checked;
                    if(formaldehydeChecked){
                        formaldehydeChecked = !formaldehydeChecked;
                    }
                    break;
                case 1:
                    formaldehydeChecked = !formaldehydeChecked;
                    if(pm25Checked){
                        pm25Checked = !pm25Checked;
                    }
                    break;
            }
            actionButton.setEnabled(pm25Checked || formaldehydeChecked);
            // Rebinds both rows so the two checkbox icons match the flags.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_add);
        setTitle(R.string.ap_device_filter_add);
        deviceManager = DatabaseService.getInstance(this);
        // A device with no info record gets a new one; the branch below saves it.
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        if(deviceInfo == null){
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }
        // Without a linked filter, a type-0 element with zero run times is saved and its id
        // linked, so the device always has a filter element after this screen opens.
        if(deviceInfo.getFilterId() == null){
            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());

            long nowTime = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
            filterElement.setLastUpdateTime(nowTime);
            filterElement.setSpeedTime(0);
            filterElement.setStandardTime(0);
            filterElement.setSilentTime(0);
            filterElement.setAirCache(0d);
            DBDeviceFilterElement element = deviceManager.saveFilterElement(filterElement);
            deviceInfo.setFilterId(element.getId());
            deviceManager.saveDeviceInfo(deviceInfo);
        }else{
            this.filterElement = deviceManager.getFilterElement(deviceInfo.getFilterId());
            // Re-saves the existing info record unchanged apart from whatever the database does on
            // save.
            deviceManager.saveDeviceInfo(deviceInfo);
        }

        initViews();
    }
}

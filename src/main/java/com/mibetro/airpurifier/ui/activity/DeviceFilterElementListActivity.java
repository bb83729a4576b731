/*
 * Shows the current device's stored filter elements, leaving out the one that is fitted now, and
 * lets the user delete an element or switch to it. refreshElements fills the shared elements list
 * from DatabaseService, and the adapter and view holders read that list by position. A delete goes
 * straight to the database. A switch runs after a confirm dialog and sends two BLE requests in
 * order, filter type and then run times. After the second reply it records the new fitted id, puts
 * the old fitted element back in the list and sets RESULT_OK for the caller.
 */
package com.mibetro.airpurifier.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AppConstants;
import airpurifier.config.BleCommandBuilder;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.ui.view.SingleSelectDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.inuker.bluetooth.library.utils.ByteUtils;
import airpurifier.config.PluginUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceFilterElementListActivity extends BaseDeviceConnectActivity {

    /**
     * Built in onCreate from a pattern string resource and used to print each element's last
     * update time.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Loaded once in onCreate; its filterId marks the fitted element, which is hidden from the
     * list and replaced by a successful change flow.
     */
    private DBDeviceInfo deviceInfo;

    private RecyclerView recyclerView;
    private FilterElementAdapter adapter;
    private DatabaseService deviceManager;
    /**
     * Backs the adapter through getItemCount and the view holders' position lookups;
     * refreshElements swaps in a new instance while delete and change edit it in place.
     */
    private List<DBDeviceFilterElement> elements = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_change_list);
        setTitle(R.string.ap_device_change_filter_element);
        dateFormat = new SimpleDateFormat(getString(R.string.ap_date_format_yyyyMMdd));
        deviceManager = DatabaseService.getInstance(this);
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        // The view and adapter must exist first, because refreshElements hides the view and
        // notifies the adapter.
        initRecyclerView();
        refreshElements();
    }

    /**
     * Loads the device's elements and drops the fitted one. With no device record or no fitted id,
     * the empty state is shown instead.
     */
    private void refreshElements() {
        if (deviceInfo != null && deviceInfo.getFilterId() != null) {
            elements = deviceManager.getFilterElements(getCurrentDeviceId());
            DBDeviceFilterElement deviceFilterElement = deviceManager.getFilterElement(deviceInfo.getFilterId());
            // The empty state shows when nothing but the fitted element remains. Example: stored
            // elements are A (fitted) and B, so the list keeps B and shows it; stored A alone
            // gives size 1 with A's id, so the empty state shows.
            if (elements.size() == 0 || (elements.size() == 1 && elements.get(0).getId().equals(deviceFilterElement.getId()))) {
                recyclerView.setVisibility(View.GONE);
                showErrorState(ContextCompat.getDrawable(DeviceFilterElementListActivity.this, com.mibetro.midrive.base.R.mipmap.ic_empty_no_record), getString(R.string.ap_device_filter_empty));
            }
            // Removal relies on DBDeviceFilterElement equality, so the fitted record from
            // getFilterElement must match the copy in the list.
            if (elements.contains(deviceFilterElement)) {
                elements.remove(deviceFilterElement);
                adapter.notifyDataSetChanged();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            showErrorState(ContextCompat.getDrawable(DeviceFilterElementListActivity.this, com.mibetro.midrive.base.R.mipmap.ic_empty_no_record), getString(R.string.ap_device_filter_empty));
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FilterElementAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Deletes the row in the database first, then from the in-memory list, then either hides the
     * list or redraws it.
     */
    private void deleteElement(DBDeviceFilterElement element) {
        deviceManager.deleteFilterElement(element.getId());
        elements.remove(element);
        showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
        // After removal the size is checked again; an empty list hides the RecyclerView in favour
        // of the empty state, and the adapter is not notified on that path.
        if (elements.size() == 0 || (elements.size() == 1 && elements.get(0).getId().equals(element.getId()))) {
            recyclerView.setVisibility(View.GONE);
            showErrorState(ContextCompat.getDrawable(DeviceFilterElementListActivity.this, com.mibetro.midrive.base.R.mipmap.ic_empty_no_record), getString(R.string.ap_device_filter_empty));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row count follows the activity's elements list, so the list and this count change together.
     */
    public class FilterElementAdapter extends RecyclerView.Adapter<FilterElementViewHolder> {

        @Override
        public FilterElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_change_list, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterElementViewHolder holder, int position) {
            holder.bindItem();
        }

        @Override
        public int getItemCount() {
            return elements.size();
        }
    }

    class FilterElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView timeView;
        TextView leftDayView;
        TextView actionView;
        View dividerView;


        public FilterElementViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            timeView = itemView.findViewById(R.id.time);
            leftDayView = itemView.findViewById(R.id.leftday);
            actionView = itemView.findViewById(R.id.action);
            dividerView = itemView.findViewById(R.id.divide);
            itemView.setClickable(false);
            actionView.setOnClickListener(this);
        }

        public void bindItem() {
            // The current adapter position indexes into elements, so the list must not change
            // without a notify before the next bind.
            DBDeviceFilterElement deviceFilterElement = elements.get(getAdapterPosition());
            // Type 0 gets the pm25 name; any other value gets the formaldehyde name.
            nameView.setText(deviceFilterElement.getFilterType() == 0 ? getString(R.string.ap_filter_element_name_pm25) : getString(R.string.ap_filter_element_name_formaldehyde));
            timeView.setText(getString(R.string.ap_device_filter_update_time, dateFormat.format(new Date(deviceFilterElement.getLastUpdateTime()))));
            // getUsedPercent combines the element's three run times into a used percentage, which
            // is capped at 100. For example, 130 becomes 100 and shows 0 left, while 40 shows 60.
            int days = PluginUtils.getUsedPercent(deviceFilterElement.getSilentTime(), deviceFilterElement.getStandardTime(), deviceFilterElement.getSpeedTime());
            days = days >= 100 ? 100 : days;
            leftDayView.setText(getString(R.string.ap_device_filter_use_left_day, 100 - days));
            // The divider shows on every row except the last.
            dividerView.setVisibility(getAdapterPosition() < elements.size() - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                // The element is read when the row is clicked and captured as final, so the dialog
                // callback acts on that element.
                final DBDeviceFilterElement element = elements.get(getAdapterPosition());

                SingleSelectDialog dialog = new SingleSelectDialog(DeviceFilterElementListActivity.this);
                dialog.setDialogTitle(getString(R.string.ap_device_filter_change_action));
                List<String> actions = new ArrayList<>();
                actions.add(getString(R.string.ap_device_filter_action_delete));
                actions.add(getString(R.string.ap_device_filter_action_change));
                dialog.setOptions(actions, 0, false, R.color.ap_text_color_red, com.mibetro.midrive.base.R.color.textColorPrimary);
                dialog.setOnItemSelectedListener(new SingleSelectDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index == 0) {//删除
                            deleteElement(element);
                        } else {//更换
                            showChangeConfirmDialog(element);
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Cancel only closes the dialog; the confirm button starts the BLE change flow for the
     * captured element.
     */
    private void showChangeConfirmDialog(final DBDeviceFilterElement element) {
        MessageDialog dialog = new MessageDialog(DeviceFilterElementListActivity.this);
        dialog.setMessage(getString(R.string.ap_device_filter_change_tip));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(R.string.ap_device_filter_change_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChangeFlow(element);
            }
        });
        dialog.show();
    }

    /**
     * Loading shows until the steps end. Step 0 sends the filter type; step 1, which sends the
     * times, runs only after step 0 succeeds.
     */
    private void startChangeFlow(DBDeviceFilterElement element) {
        showLoading();
        sendChangeStep(0, element);
    }


    /**
     * Index 0 sends the filter type and index 1 sends the three run times; any other index does
     * nothing.
     */
    private void sendChangeStep(int index, final DBDeviceFilterElement element) {
        if (index == 0) {
            sendRequest(BleCommandBuilder.filterTypeCommand(element.getFilterType()), new BleConnectionManager.ResponseHandler<byte[]>() {
                @Override
                public boolean isEnabled() {
                    // Returns false once the activity is destroyed, so the handler stops counting
                    // as enabled after teardown.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    hideLoading();
                    BleNotifyResult result = new BleNotifyResult(response);
                    // The reply counts only when its command matches CMD_SET_FILTER_TYPE; any
                    // other reply ends the flow with the failure message.
                    if (result.getCmd() == BleCommandBuilder.CMD_SET_FILTER_TYPE) {
                        Integer data = (Integer) result.getData();
                        // The type reported by the device is written back into the element before
                        // step 1, so it is saved with the run times.
                        element.setFilterType(data);
                        sendChangeStep(1, element);
                    } else {
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    hideLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }
            });
        } else if (index == 1) {
            // Each of the three run times is turned into a byte array with ByteUtils.fromInt
            // before the command is built.
            sendRequest(BleCommandBuilder.filterTimeCommand(ByteUtils.fromInt(element.getSilentTime(), true),
                    ByteUtils.fromInt(element.getStandardTime(), true),
                    ByteUtils.fromInt(element.getSpeedTime(), true)), new BleConnectionManager.ResponseHandler<byte[]>() {
                @Override
                public boolean isEnabled() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    AppLogger.debugTag("yk", "  " + ByteUtils.byteToHexString(response));
                    hideLoading();
                    BleNotifyResult result = new BleNotifyResult(response);
                    if (result.getCmd() == BleCommandBuilder.CMD_FILTER_TIME) {
                        // The previously fitted element is fetched by the old filterId before that
                        // id is overwritten below. Moving these lines after setFilterId would add
                        // the new element back instead.
                        elements.add(deviceManager.getFilterElement(deviceInfo.getFilterId()));
                        elements.remove(element);
                        // The update time is the local clock minus AppConstants.cloudTimeDelta,
                        // the same adjustment the setting screen uses for a new element.
                        element.setLastUpdateTime(System.currentTimeMillis() - AppConstants.cloudTimeDelta);
                        deviceInfo.setFilterId(element.getId());
                        deviceManager.saveFilterElement(element);
                        deviceManager.saveDeviceInfo(deviceInfo);
                        adapter.notifyDataSetChanged();
                        showSnack(getString(R.string.ap_device_filter_change_success));
                        // RESULT_OK tells the setting screen to reload the fitted element when
                        // this activity returns.
                        setResult(Activity.RESULT_OK);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    hideLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }
            });
        }
    }
}

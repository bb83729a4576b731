/*
 * Shows the filter element fitted to the current device as three fixed rows: type, last update
 * date and remaining life. On create it makes sure a device record and a fitted element exist. If
 * there is no fitted id, it stores a type-0 element with all run times at zero and saves that id
 * on the device record. The more icon opens the element list and the bottom button opens the add
 * screen, both with REQUEST_FILTER_ELEMENT. A RESULT_OK reply reloads the fitted element from the
 * database and redraws the rows.
 */
package com.mibetro.airpurifier.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AppConstants;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import airpurifier.config.PluginUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceFilterElementSettingActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Adapter positions of the three rows; bindItem switches on these, and ITEM_COUNT fixes the
     * row count.
     */
    private static final int ITEM_FILTER_TYPE = 0;
    private static final int ITEM_LAST_UPDATE = 1;
    private static final int ITEM_LEFT_DAYS = 2;
    private static final int ITEM_COUNT = 3;

    /**
     * Shared by the list screen and the add screen, so a RESULT_OK from either one triggers the
     * same reload.
     */
    private static final int REQUEST_FILTER_ELEMENT = 1;

    private SimpleDateFormat dateFormat;
    private DBDeviceInfo deviceInfo;
    /**
     * Always set by the end of onCreate, either freshly created or loaded by the device's
     * filterId, and read by every row bind.
     */
    private DBDeviceFilterElement filterElement;

    private View actionButton;
    private RecyclerView recyclerView;
    private SettingItemAdapter adapter;
    private DatabaseService deviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_element);
        setTitle(R.string.ap_device_setting_filter_element);
        setMoreIcon(R.mipmap.ap_ic_setting_more, moreClickListener);
        dateFormat = new SimpleDateFormat(getString(R.string.ap_date_format_yyyyMMdd));
        deviceManager = DatabaseService.getInstance(this);
        deviceInfo = deviceManager.getDeviceInfo(getCurrentDeviceId());
        // A missing device record is replaced by a new one for the current id, and it is saved in
        // both branches below.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getCurrentDeviceId());
        }
        if (deviceInfo.getFilterId() == null) {
            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());
            // Record times subtract AppConstants.cloudTimeDelta from the local clock, as the
            // change flow does.
            long updateTime = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
            filterElement.setLastUpdateTime(updateTime);
            filterElement.setSpeedTime(0);
            filterElement.setStandardTime(0);
            filterElement.setSilentTime(0);
            // The id is taken from the element returned by saveFilterElement, not from the unsaved
            // object.
            DBDeviceFilterElement savedElement = deviceManager.saveFilterElement(filterElement);
            deviceInfo.setFilterId(savedElement.getId());
            deviceManager.saveDeviceInfo(deviceInfo);
        } else {
            filterElement = deviceManager.getFilterElement(deviceInfo.getFilterId());
            deviceManager.saveDeviceInfo(deviceInfo);
        }
        initRecyclerView();
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = createDeviceIntent(DeviceFilterElementListActivity.class);
            startActivityForResult(intent, REQUEST_FILTER_ELEMENT);
        }
    };


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingItemAdapter();
        recyclerView.setAdapter(adapter);
        actionButton = findViewById(R.id.action_buttom);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER_ELEMENT && resultCode == Activity.RESULT_OK) {
            // The device record is re-read here instead of using the field, because the list
            // screen may have changed its filterId.
            filterElement = deviceManager.getFilterElement(deviceManager.getDeviceInfo(getCurrentDeviceId()).getFilterId());
            adapter.notifyDataSetChanged();
        }
    }

    public class SettingItemAdapter extends RecyclerView.Adapter<SettingItemViewHolder> {

        @Override
        public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_element, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingItemViewHolder holder, int position) {
            holder.bindItem();
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

    class SettingItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;
        View dividerView;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindItem() {
            switch (getAdapterPosition()) {
                case ITEM_FILTER_TYPE:
                    if (filterElement.getFilterType() == 0) {
                        valueView.setText(R.string.ap_filter_element_name_pm25);
                    } else {
                        valueView.setText(R.string.ap_filter_element_name_formaldehyde);
                    }
                    titleView.setText(R.string.ap_device_setting_filter_type_title);
                    break;
                case ITEM_LAST_UPDATE:
                    valueView.setText(dateFormat.format(new Date(filterElement.getLastUpdateTime())));
                    titleView.setText(R.string.ap_device_setting_filter_last_update_title);
                    break;
                case ITEM_LEFT_DAYS:
                    // The used percentage is capped at 100, so the left value runs down to 0. For
                    // example, 120 used shows 0 and 35 used shows 65.
                    int filterUsedPercent = PluginUtils.getUsedPercent(filterElement.getSilentTime(), filterElement.getStandardTime(), filterElement.getSpeedTime());
                    filterUsedPercent = filterUsedPercent >= 100 ? 100 : filterUsedPercent;
                    valueView.setText(getString(R.string.ap_filter_use_left_day, 100 - filterUsedPercent));
                    titleView.setText(R.string.ap_device_setting_filter_left_time);
                    break;
            }
            // Only the last of the three rows hides its divider.
            dividerView.setVisibility(getAdapterPosition() < ITEM_COUNT - 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_buttom) {
            startActivityForResult(createDeviceIntent(DeviceFilterElementAddActivity.class), REQUEST_FILTER_ELEMENT);
        }
    }
}

/*
 * Lets the user pick a parking-monitor time from a list and hands the chosen value to a
 * presenter's applyValue. onCreate loads a pair of matching name and value string arrays. It then
 * decides which menu field the current selection is read from, and picks a presenter by connection
 * type. The list is a ConcatAdapter made of a one-row header, one row per option and a one-row
 * footer. Tapping a row either closes the screen, applies the value at once, or asks for
 * confirmation first. The public save callbacks update hisiMenu, redraw the selection and return
 * the menu as JSON to the caller.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.ParkMonitorEnterTimePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.ParkMonitorEnterTimePresenter2;
import com.mibetro.dashcam.ui.activity.menusetting.present.ParkMonitorEnterTimePresenter3;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.Arrays;
import java.util.List;

import com.mibetro.dashcam.ui.activity.menusetting.contract.EnterTimePresenter;

public class SettingParkMonitorEnterTimeActivity extends BleSettingActivity {

    /**
     * Starts the screen for a result with request code 0x01. The "menu" extra carries the menu
     * string, and returnResult sends the updated menu back under the same key.
     */
    public static void start(Activity activity, String deviceid, String hisiMenu, int con_type) {
        Intent intent = new Intent(activity, SettingParkMonitorEnterTimeActivity.class);
        intent.putExtra("menu", hisiMenu);
        intent.putExtra("con_type", con_type);
        intent.putExtra("deviceId", deviceid);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final int requestCode = 0x01;

    private RecyclerView recyclerView;
    private EnterTimeAdapter enterTimeAdapter;

    /**
     * nameOptions and valueOptions are parallel arrays: row i shows nameOptions[i] and applies
     * valueOptions[i]. Both arrays need the same length and order, or a row would show one setting
     * and send another.
     */
    private String[] nameOptions;
    private String[] valueOptions;

    private Context context;

    /**
     * Assigned in initData according to connectionType; row clicks call its applyValue.
     */
    EnterTimePresenter presenter;

    private List<String> optionList;
    /**
     * Index into valueOptions of the device's current value. The row at this index is drawn with
     * the accent colour, the icon and the selected background.
     */
    private int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_setting_recyclerview);
        context = this;
        // initData must run before initRecyclerView, so optionList and selectedIndex already exist
        // when the rows first bind.
        initData();
        initRecyclerView();
        initExtras();
    }

    private void initData() {
        nameOptions = getResources().getStringArray(R.array.parking_entertime_names_2500);
        valueOptions = getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);

        // When the no-move auto-shutdown time is empty, the current choice is looked up from
        // parking_entertime; otherwise it comes from the no-move time. Both fields are matched
        // against the same valueOptions array.
        if (this.isNoMoveTimeEmpty()) {
            selectedIndex = DashCamUtils.indexOfString(valueOptions, hisiMenu.getParking_entertime());
        } else {
            selectedIndex = DashCamUtils.indexOfString(valueOptions, hisiMenu.getNomove_autoshutdown_time());
        }
        // Arrays.asList wraps nameOptions as a fixed-size list backed by that array.
        optionList = Arrays.asList(nameOptions);

        // Connection type one chooses between two presenters by plugin name. Connection type two
        // builds a presenter around the BLE device obtained for deviceId.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            if ("Mai2200HisiDashCam".equals(this.getPluginName()) || "Mai2200HisiDashCamIntl".equals(this.getPluginName())) {
                presenter = new ParkMonitorEnterTimePresenter(this);
            } else {
                presenter = new ParkMonitorEnterTimePresenter3(this);
            }
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new ParkMonitorEnterTimePresenter2(this, BleDeviceManager.getInstance().getOrUpdateDevice(this.deviceId, DeviceDatabase.getInstance(this).getDeviceById(this.deviceId)));
        }
    }

    private void initExtras() {
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SettingParkMonitorEnterTimeActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        enterTimeAdapter = new EnterTimeAdapter();
        // ConcatAdapter gives each child adapter its own local positions. So EnterTimeAdapter
        // position 0 is the first option, even though it appears below the header row.
        RecyclerView.Adapter[] adapters = {new HeaderAdapter(), enterTimeAdapter, new FooterAdapter()};
        ConcatAdapter adapter = new ConcatAdapter(adapters);
        recyclerView.setAdapter(adapter);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. Either case makes initData fall back to
     * parking_entertime.
     */
    private boolean isNoMoveTimeEmpty() {
        return TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time());
    }

    /**
     * Serializes the whole hisiMenu with fastjson, so the caller receives every menu field, not
     * just the one changed here.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Closes the loading indicator opened before applyValue and reports failure; the menu and the
     * selection stay unchanged.
     */
    public void onNoMoveTimeSaveFailed() {
        hideLoading();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * On success this stores the option as the no-move shutdown time and moves the highlight to
     * its index. It then returns the updated menu and finishes. On failure only a message is
     * shown.
     */
    public void onNoMoveTimeSaved(Boolean success, String option) {
        hideLoading();
        if (success) {
            hisiMenu.setNomove_autoshutdown_time(option);
            selectedIndex = DashCamUtils.indexOfString(valueOptions, option);
            enterTimeAdapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            // returnResult finishes the activity right after the refresh, so the redrawn highlight
            // is visible only briefly.
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * Same flow as onNoMoveTimeSaved, but the saved option is written to parking_entertime.
     */
    public void onEnterTimeSaved(Boolean success, String option) {
        hideLoading();
        if (success) {
            hisiMenu.setParking_entertime(option);
            selectedIndex = DashCamUtils.indexOfString(valueOptions, option);
            enterTimeAdapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    public class EnterTimeAdapter extends RecyclerView.Adapter<EnterTimeAdapter.OptionViewHolder> {

        @Override
        public void onBindViewHolder(EnterTimeAdapter.OptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public EnterTimeAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false);
            return new EnterTimeAdapter.OptionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // optionList is null only before initData has run; the count then falls back to zero
            // rows.
            return optionList == null ? 0 : optionList.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView selectedIcon;
            TextView nameText;
            /**
             * Stored at bind time so onClick knows which option this reused row currently shows.
             */
            int position;

            public OptionViewHolder(View itemView) {
                super(itemView);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                nameText = (TextView) itemView.findViewById(R.id.name);

                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameText.setText(optionList.get(position));
                // Every branch sets icon visibility, colour and background. A reused holder
                // therefore never keeps the styling of the row it showed before.
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_setting_item_selected, null));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameText.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary));
                    itemView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_setting_item_unselected, null));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected sends nothing to the device; it just
                // reports success and closes the screen.
                if (selectedIndex == this.position) {
                    SettingParkMonitorEnterTimeActivity.this.showSnack(SettingParkMonitorEnterTimeActivity.this.getString(com.mibetro.midrive.base.R.string.modify_success));
                    DashCamUtils.finishActivity(SettingParkMonitorEnterTimeActivity.this);
                } else {
                    // this.position is local to EnterTimeAdapter, so it indexes valueOptions
                    // directly.
                    String selectedValue = valueOptions[this.position];
                    // Values equal to VersionDefaultZero or VersionStateOff are applied at once.
                    // Any other value first shows a power-loss warning and is applied only after
                    // the user confirms; Cancel passes a null listener.
                    if (selectedValue.equals(DashCamConstants.VersionDefaultZero) || selectedValue.equals(DashCamConstants.VersionStateOff)) {
                        // showLoading comes before applyValue so the hideLoading call in each save
                        // callback closes it.
                        SettingParkMonitorEnterTimeActivity.this.showLoading();
                        SettingParkMonitorEnterTimeActivity.this.presenter.applyValue(selectedValue);
                    } else {
                        // Warn about possible power loss before applying this value
                        MessageDialog messageDialog = new MessageDialog(SettingParkMonitorEnterTimeActivity.this);
                        messageDialog.setMessage(getString(R.string.dc_parking_automatic_shutdown_power_loss_reminder));
                        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), view -> {
                            SettingParkMonitorEnterTimeActivity.this.showLoading();
                            SettingParkMonitorEnterTimeActivity.this.presenter.applyValue(selectedValue);
                        });
                        messageDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Single-row header with a fixed explanation text and icon; the position argument is not used.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HeaderViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.setting_top_tv);
                iconView = (ImageView) itemView.findViewById(R.id.setting_top_iv);
            }

            public void bindView(int position) {
                titleText.setText(R.string.park_monitor_entertime_explain);
                iconView.setImageResource(R.mipmap.dc_ic_park_enter_time);
            }
        }
    }

    /**
     * Single-row footer that shows a second fixed explanation text below the options.
     */
    public class FooterAdapter extends RecyclerView.Adapter<FooterAdapter.FooterViewHolder> {

        @Override
        public FooterViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_foot, parent, false);
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FooterAdapter.FooterViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView footerText;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footerText = (TextView) itemView.findViewById(R.id.include_bottom_tv);
            }

            public void bindView(int position) {
                footerText.setText(R.string.park_monitor_entertime_explain2);
            }
        }
    }
}

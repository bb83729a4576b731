/*
 * Drives the dash-cam settings list in a RecyclerView, turning each SettingMenu entry into a group
 * label, a plain line, a divider or a setting row whose current value is read from the device menu
 * data. The constructor loads paired name/value string arrays from resources, picking some
 * variants by the activity's plugin name. Binding turns a device value into display text by
 * finding its index in a values array and reading the same index from the matching names array.
 * Clicking a row either opens a selection dialog, whose chosen position is mapped back to a device
 * value, or forwards the SettingMenu with a null value to the OnSettingClickListener for the
 * caller to handle. Callers must supply the menu list and the listener, and push device data
 * through setHisiData or setHisiDataWithAttr, which redraws the whole list.
 */
package com.mibetro.dashcam.ui.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.view.HisiPassportDialog;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.ResolutionFormatter;
import com.mibetro.dashcam.utils.HdrFeatureGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no copy of device settings of its own: hisiMenu and hisiAttr are the references handed in
 * by the caller and are read again on every bind and click. The shown text and each dialog's
 * preselected entry therefore come from the objects most recently passed in, not from any earlier
 * snapshot.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {

    /**
     * Linear search for an exact, case-sensitive match of s in data, returning the first matching
     * position. Callers use the result to index a parallel names array, so data and that names
     * array must have the same length and order. Example: s "1" with data {"0","1","2"} returns 1,
     * and the row then shows names[1].
     */
    public int findIndex(String s, String[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(s)) {
                return i;
            }
        }
        // With no match the result falls back to 0, so an unknown device value, or a null s
        // (equals(null) is false for every entry), makes the row show the first name and makes the
        // dialog preselect the first option.
        return 0;
    }

    /**
     * True when the activity's plugin name is one of the two names tested. Its only use is
     * choosing the park-guard label text in bindGroupLabel.
     */
    private boolean isMai2200Model() {
        return "Mai2200HisiDashCam".equals(activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName());
    }

    /**
     * Rows in display order, so index i is adapter position i. It is set by setSettingMenus, which
     * does not notify, and read by getItemCount, getItemViewType, onBindViewHolder and onClick, so
     * it must be set before the adapter is attached.
     */
    private List<SettingMenu> settingMenus;

    /**
     * Latest device menu state from setHisiData or setHisiDataWithAttr. Row values and most click
     * guards read its getters; while it is null, value rows show empty text and most of them are
     * left without a click listener.
     */
    private HisiMenu hisiMenu;
    /**
     * Device attributes, set only by setHisiDataWithAttr and left unchanged by setHisiData. They
     * supply the device timestamp for the time rows and the version fields passed to the about
     * screen.
     */
    private HisiDeviceAttr hisiAttr;

    /**
     * Device version string handed to HisiPassportDialog when the password row is tapped; it stays
     * null until one of the setHisiData methods runs.
     */
    private String deviceVersion;

    /**
     * Reassigned on every time-row bind, first to parse the device timestamp and then to format it
     * for display; no other method uses it.
     */
    private SimpleDateFormat sdf;

    /**
     * Receives every setting change. A non-null value is the device value picked in a dialog; null
     * means the caller decides what to do for that menu. It must be set before any row is clicked.
     */
    private OnSettingClickListener listener;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the four must stay distinct.
     */
    private final int TYPE_LINE = 0;
    private final int TYPE_LABEL = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_DIVIDER = 3;
    /**
     * Host activity: the source of resources and strings, the context for dialogs, the plugin name
     * behind every per-model choice, and the device id passed to the password dialog and the about
     * screen.
     */
    private BaseDeviceActivity activity;

    /**
     * Each ...Names array holds display texts and the matching ...Values array holds device values
     * at the same index. findIndex searches a Values array and the same index is then read from
     * its Names array, so each pair must keep equal length and order.
     */
    private String[] pwrOnWifiNames;
    private String[] pwrOnWifiValues;
    private String[] bootMusicNames;
    private String[] bootMusicValues;
    private String[] micNames;
    private String[] micValues;
    private String[] lcdPowerNames;
    private String[] lcdPowerValues;
    private String[] gsensorNames;
    private String[] gsensorValues;
    private String[] volumeNames;
    private String[] volumeValues;
    private String[] parkingMonitorNames;
    private String[] parkingMonitorValues;
    private String[] timeLapseNames;
    private String[] timeLapseValues;
    private String[] adasNames;
    private String[] adasValues;
    private String[] edogNames;
    private String[] edogValues;
    private String[] voiceControlNames;
    private String[] voiceControlValues;
    private String[] p1nHzNames;
    private String[] p1nValues;
    private String[] backSensorRecNames;
    private String[] backSensorRecValues;
    private String[] rearviewNames;
    private String[] rearviewValues;
    private String[] recordTimeNames;
    private String[] recordTimeValues;
    private String[] commonSwitchNames;
    private String[] commonSwitchValues;
    private String[] parkingThresholdNames;
    private String[] parkingThresholdValues;
    private String[] parkingEnterTimeNames;
    private String[] parkingEnterTimeValues;
    private String[] wdrNames;
    private String[] wdrValues;
    private String[] fatigueDrivingNames;
    private String[] fatigueDrivingValues;
    private String[] screenBrightnessNames;
    private String[] screenBrightnessValues;
    private String[] screenSaverNames;
    private String[] screenSaverValues;
    private String[] logoWaterMarkNames;
    private String[] logoWaterMarkValues;
    private String[] timeZoneNames;
    private String[] timeZoneValues;
    private String[] waterMarkNames;
    private String[] waterMarkValues;
    /**
     * The only final pair; it is loaded once in the constructor and has no per-model variant.
     */
    private final String[] dateFormatNames;
    private final String[] dateFormatValues;
    private String[] videoCodeNames;
    private String[] videoCodeValues;
    /**
     * p1nHzNewNames has no ...Values array of its own but pairs with videoFrameRates: the
     * frame-rate rows look the device value up in videoFrameRates and show the entry at the same
     * index here.
     */
    private String[] p1nHzNewNames;
    private String[] videoFrameRates;
    private String[] screenStandbyModeNames;
    private String[] screenStandbyModeValues;
    private String[] speedUnitNames;
    private String[] speedUnitValues;
    private String[] soundNames;
    private String[] soundValues;
    private String[] gsensorSwitchNames;
    private String[] gsensorSwitchValues;
    private String[] volumeSwitchNames;
    private String[] volumeSwitchValues;
    private String[] sensitivityNames;
    private String[] sensitivityValues;
    private String[] voltageNames;
    private String[] voltageValues;
    private String[] imageFormationNames;
    private String[] imageFormationValues;

    /**
     * Loads every name/value array once from the activity's resources; later binds and clicks only
     * index into them. Where a setting differs between device families the plugin name chooses the
     * resource pair, so changing such a list means updating the names choice and the values choice
     * together.
     */
    public SettingAdapter(BaseDeviceActivity activity) {
        this.activity = activity;

        pwrOnWifiNames = this.activity.getResources().getStringArray(R.array.pwr_On_wifi_names);
        pwrOnWifiValues = this.activity.getResources().getStringArray(R.array.hisi_pwr_On_wifi_values);

        bootMusicNames = this.activity.getResources().getStringArray(R.array.boot_music_names);
        bootMusicValues = this.activity.getResources().getStringArray(R.array.hisi_boot_music_values);

        micNames = this.activity.getResources().getStringArray(R.array.mic_names);
        micValues = this.activity.getResources().getStringArray(R.array.hisi_mic_values);

        lcdPowerNames = this.activity.getResources().getStringArray(R.array.lcd_power_names);
        lcdPowerValues = this.activity.getResources().getStringArray(R.array.hisi_lcd_power_values);

        // Default gsensor names. Only the two later branches keep them, because the first branch
        // replaces the names along with the values.
        gsensorNames = this.activity.getResources().getStringArray(R.array.gsensor_names);
        // Plugin names in this list get a shared four-entry names array and its matching values.
        // The two names in the else-if keep the default names with an older values array, and any
        // other plugin keeps the default names with the newer values array.
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName()) || "MAIStreamMediaDashCam".equals(this.activity.getPluginName())
                || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
                || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())
        ) {
            gsensorNames = this.activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            gsensorValues = this.activity.getResources().getStringArray(R.array.four_item_gsensor_values);
        } else if ("MAIHisiDashCam".equals(this.activity.getPluginName()) || "MAIHisiMirrorDashCam".equals(this.activity.getPluginName())) {
            gsensorValues = this.activity.getResources().getStringArray(R.array.hisi_old_gsensor_values);
        } else
            gsensorValues = this.activity.getResources().getStringArray(R.array.hisi_new_gsensor_values);
        // A different, partly overlapping set of plugin names chooses the alternative volume pair.
        // Each condition in the constructor and in the bind methods has its own membership, so
        // adding a model means checking every such list separately.
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName()) || "Mai16HisDashCam".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
                || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())
        ) {
            volumeNames = this.activity.getResources().getStringArray(R.array.vol_names_0011);
            volumeValues = this.activity.getResources().getStringArray(R.array.hisi_vol_values_0011);
        } else {
            volumeNames = this.activity.getResources().getStringArray(R.array.vol_names);
            volumeValues = this.activity.getResources().getStringArray(R.array.hisi_vol_values);
        }

        // From here on most pairs have no per-model variant and are loaded for every plugin alike.
        parkingMonitorNames = this.activity.getResources().getStringArray(R.array.parking_monitor_names);
        parkingMonitorValues = this.activity.getResources().getStringArray(R.array.hisi_praking_monitor_values);

        timeLapseNames = this.activity.getResources().getStringArray(R.array.time_lapse_names);
        timeLapseValues = this.activity.getResources().getStringArray(R.array.hisi_time_lapse_valuse);

        adasNames = this.activity.getResources().getStringArray(R.array.adas_names);
        adasValues = this.activity.getResources().getStringArray(R.array.hisi_adas_values);

        edogNames = this.activity.getResources().getStringArray(R.array.edog_names);
        edogValues = this.activity.getResources().getStringArray(R.array.hisi_edog_values);

        voiceControlNames = this.activity.getResources().getStringArray(R.array.voice_control_names);
        voiceControlValues = this.activity.getResources().getStringArray(R.array.hisi_voice_control_values);

        p1nHzNames = this.activity.getResources().getStringArray(R.array.p1n_hz_names);
        p1nValues = this.activity.getResources().getStringArray(R.array.hisi_p1n_values);

        backSensorRecNames = this.activity.getResources().getStringArray(R.array.backsensorrec_names);
        backSensorRecValues = this.activity.getResources().getStringArray(R.array.hisi_backsensorrec_values);

        rearviewNames = this.activity.getResources().getStringArray(R.array.rearview_names);
        rearviewValues = this.activity.getResources().getStringArray(R.array.hisi_rearview_values);

        recordTimeNames = this.activity.getResources().getStringArray(R.array.record_time_names);
        recordTimeValues = this.activity.getResources().getStringArray(R.array.hisi_record_time_values);

        commonSwitchNames = this.activity.getResources().getStringArray(R.array.common_switch_names);
        commonSwitchValues = this.activity.getResources().getStringArray(R.array.hisi_common_switch_values);

        // Parking threshold has its own list: plugin names here reuse the four-entry names array
        // also used for gsensor, paired with threshold values, and every other plugin keeps the
        // default threshold pair.
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName()) || "MAIStreamMediaDashCam".equals(this.activity.getPluginName())
                || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
        ) {
            parkingThresholdNames = this.activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            parkingThresholdValues = this.activity.getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        } else {
            parkingThresholdNames = this.activity.getResources().getStringArray(R.array.parking_threshold_names);
            parkingThresholdValues = this.activity.getResources().getStringArray(R.array.hisi_parking_threshold_values);
        }
        // Plugin names here share one enter-time pair. Both the nomove_autoshutdown_time and
        // parking_entertime fields are later looked up in whichever pair is chosen here.
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName())
                || "Mai16HisDashCam".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
                || "MAIStreamMediaDashCam".equals(this.activity.getPluginName())
                || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1300HisDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
                || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
                || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
                || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())) {
            parkingEnterTimeNames = this.activity.getResources().getStringArray(R.array.parking_entertime_names_2500);
            parkingEnterTimeValues = this.activity.getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);
        } else {
            parkingEnterTimeNames = this.activity.getResources().getStringArray(R.array.parking_entertime_names);
            parkingEnterTimeValues = this.activity.getResources().getStringArray(R.array.hisi_parking_entertime_values);
        }

        wdrNames = this.activity.getResources().getStringArray(R.array.wdr_names);
        wdrValues = this.activity.getResources().getStringArray(R.array.hisi_wdr_values);

        fatigueDrivingNames = this.activity.getResources().getStringArray(R.array.datigue_driving_names);
        fatigueDrivingValues = this.activity.getResources().getStringArray(R.array.hisi_datigue_driving_values);

        screenBrightnessNames = this.activity.getResources().getStringArray(R.array.screen_brightness_names);
        screenBrightnessValues = this.activity.getResources().getStringArray(R.array.hisi_screen_brightness_values);

        screenSaverNames = this.activity.getResources().getStringArray(R.array.screen_saver_names);
        screenSaverValues = this.activity.getResources().getStringArray(R.array.hisi_screen_saver_values);

        logoWaterMarkNames = this.activity.getResources().getStringArray(R.array.logo_water_mark_names);
        logoWaterMarkValues = this.activity.getResources().getStringArray(R.array.hisi_logo_water_mark_values);

        timeZoneNames = this.activity.getResources().getStringArray(R.array.time_zone_names);
        timeZoneValues = this.activity.getResources().getStringArray(R.array.time_zone_values);

        waterMarkNames = this.activity.getResources().getStringArray(R.array.water_mark_names);
        waterMarkValues = this.activity.getResources().getStringArray(R.array.water_mark_values);

        dateFormatNames = this.activity.getResources().getStringArray(R.array.date_format_names);
        dateFormatValues = this.activity.getResources().getStringArray(R.array.date_format_values);

        videoCodeNames = this.activity.getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = this.activity.getResources().getStringArray(R.array.hisi_video_code_values);

        // Frame-rate display names paired by index with videoFrameRates; both are used only by the
        // P1N rows that take the frame-rate form.
        p1nHzNewNames = this.activity.getResources().getStringArray(R.array.p1n_hz_new_common_names);
        videoFrameRates = this.activity.getResources().getStringArray(R.array.video_frame_rate);

        screenStandbyModeNames = this.activity.getResources().getStringArray(R.array.screen_standby_mode_names);
        screenStandbyModeValues = this.activity.getResources().getStringArray(R.array.screen_standby_mode_values);

        speedUnitNames = this.activity.getResources().getStringArray(R.array.speed_unit_names);
        speedUnitValues = this.activity.getResources().getStringArray(R.array.speed_unit_values);

        soundNames = this.activity.getResources().getStringArray(R.array.sound_names);
        soundValues = this.activity.getResources().getStringArray(R.array.sound_values);

        gsensorSwitchNames = this.activity.getResources().getStringArray(R.array.gsensor_switch_names);
        gsensorSwitchValues = this.activity.getResources().getStringArray(R.array.gsensor_switch_values);

        volumeSwitchNames = this.activity.getResources().getStringArray(R.array.volume_switch_names);
        volumeSwitchValues = this.activity.getResources().getStringArray(R.array.volume_switch_values);

        // Sensitivity pair passed to DashCamUtils.getDisplayLabel for the gsensor and collision
        // rows when the device reports the newer enable and sens fields.
        sensitivityNames = this.activity.getResources().getStringArray(R.array.common_redesign_sensitivity_names);
        sensitivityValues = this.activity.getResources().getStringArray(R.array.hisi_common_rdn_sensitivity_values);

        voltageNames = this.activity.getResources().getStringArray(R.array.voltage_names);
        voltageValues = this.activity.getResources().getStringArray(R.array.voltage_values);

        imageFormationNames = this.activity.getResources().getStringArray(R.array.image_formation_names);
        imageFormationValues = this.activity.getResources().getStringArray(R.array.image_formation_values);
    }

    /**
     * Both confirm handlers ignore the clicked view and send the menu with a null value, leaving
     * the actual action to the listener.
     */
    private void onSingleConfirm(SettingMenu menu, View v) {
        listener.onSettingSelected(null, menu);
    }
    private void onAlertConfirm(SettingMenu menu, View v) {
        listener.onSettingSelected(null, menu);
    }
    /**
     * Two-button dialog with a centred message: cancel only closes it and the right button calls
     * onSingleConfirm. The device reset row uses it.
     */
    private void showConfirmDialog(final SettingMenu menu, @StringRes int message, @StringRes int confirm) {
        MessageDialog confirmDialog = new MessageDialog(activity);
        confirmDialog.setMessage(activity.getString(message), Gravity.CENTER_HORIZONTAL);
        confirmDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        confirmDialog.setRightButton(activity.getString(confirm), v -> onSingleConfirm(menu, v));
        confirmDialog.show();
    }
    /**
     * Titled variant used for the storage format row; the buttons are wired the same way, with
     * confirm going through onAlertConfirm.
     */
    private void showAlertDialogWithMessage(final SettingMenu menu, @StringRes int title, @StringRes int message, @StringRes int confirm) {
        MessageDialog confirmDialog = new MessageDialog(activity);
        confirmDialog.setDialogTitle(activity.getString(title));
        confirmDialog.setMessage(activity.getString(message));
        confirmDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        confirmDialog.setRightButton(activity.getString(confirm), v -> onAlertConfirm(menu, v));
        confirmDialog.show();
    }

    /**
     * Line rows get no binding, labels get their text, and item rows are bound with a divider
     * visibility chosen from the row that follows. Example: for [GROUP_VIDEO, A, B, BG_LINE, C], A
     * gets a visible divider, B an invisible one because a line follows it, and C, the last row,
     * an invisible one.
     */
    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        // Line rows at other positions, and divider rows, also reach none of the branches below,
        // so neither type is ever bound.
        if (position == 0 && getItemViewType(position) == TYPE_LINE)
            return;
        else if (TYPE_LABEL == getItemViewType(position))
            holder.bindGroupLabel(settingMenus.get(position));
        else if (TYPE_ITEM == getItemViewType(position) && (position < getItemCount() - 1)) {
            // A line row directly below this item already separates it, so the item's own divider
            // is hidden to avoid a double line.
            if (getItemViewType(position + 1) == TYPE_LINE)
                holder.bindItem(settingMenus.get(position), View.INVISIBLE);
            else
                holder.bindItem(settingMenus.get(position), View.VISIBLE);
        } else if (position == getItemCount() - 1 && TYPE_ITEM == getItemViewType(position))
            holder.bindItem(settingMenus.get(position), View.INVISIBLE);
    }

    /**
     * Each view type maps to its own layout, and TYPE_ITEM or any other code falls to the setting
     * row layout. The holder looks up the same view ids in every layout, and only the bind method
     * suited to the type touches them.
     */
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LINE) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_line, parent, false));
        } else if (TYPE_LABEL == viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_lable, parent, false));
        } else if (TYPE_DIVIDER == viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_from_dr1500_divider, parent, false));
        } else
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
    }

    /**
     * Replaces the menu data and device version and redraws all rows; hisiAttr keeps whatever the
     * last setHisiDataWithAttr call stored.
     */
    public void setHisiData(HisiMenu hisiMenu, String deviceVersion) {
        this.hisiMenu = hisiMenu;
        this.deviceVersion = deviceVersion;
        notifyDataSetChanged();
    }

    /**
     * Replaces menu and attribute data together and redraws all rows. Passing null for either
     * makes the rows that depend on it show empty text without a click listener.
     */
    public void setHisiDataWithAttr(HisiMenu hisiMenu, HisiDeviceAttr hisiAttr, String deviceVersion) {
        this.hisiMenu = hisiMenu;
        this.hisiAttr = hisiAttr;
        this.deviceVersion = deviceVersion;
        notifyDataSetChanged();
    }

    /**
     * Stores the list reference without calling notifyDataSetChanged, so a caller that changes the
     * list after attaching must notify itself. getItemCount reads its size, so a list must be set
     * before the RecyclerView asks for a count.
     */
    public void setSettingMenus(List<SettingMenu> settingMenus) {
        this.settingMenus = settingMenus;
    }

    /**
     * Needed before the first click, since every dialog selection and every forwarded tap goes
     * through it.
     */
    public void setListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return settingMenus.size();
    }

    /**
     * The row type comes from the SettingMenu at the position: the eleven GROUP_ constants tested
     * first become labels, BG_LINE a line, GROUP_DIVIDER a divider, and every other constant a
     * setting item. A new group constant must be added here and in bindGroupLabel, or it is
     * treated as an item row.
     */
    @Override
    public int getItemViewType(int position) {
        SettingMenu menu = settingMenus.get(position);
        if (SettingMenu.GROUP_SYSTEM.equals(menu) ||
                SettingMenu.GROUP_VIDEO.equals(menu) ||
                SettingMenu.GROUP_INTERCONNECTION.equals(menu) ||
                SettingMenu.GROUP_OTHER.equals(menu) ||
                SettingMenu.GROUP_CUSTOMIZATION.equals(menu) ||
                SettingMenu.GROUP_CPT.equals(menu) ||
                SettingMenu.GROUP_PARK_GUARD.equals(menu) ||
                SettingMenu.GROUP_SMART_DRIVE.equals(menu) ||
                SettingMenu.GROUP_SOUND.equals(menu) ||
                SettingMenu.GROUP_DATA.equals(menu) ||
                SettingMenu.GROUP_RESET_DEVICE.equals(menu)) {
            return TYPE_LABEL;
        } else if (SettingMenu.BG_LINE.equals(menu))
            return TYPE_LINE;
        else if (SettingMenu.GROUP_DIVIDER.equals(menu))
            return TYPE_DIVIDER;
        else
            return TYPE_ITEM;
    }

    /**
     * Inner holder used for every view type, so it reaches the adapter's arrays, data and listener
     * directly. The same instance is rebound to different menus as rows scroll, which is why most
     * bind branches reset the value text and click listener instead of relying on what an earlier
     * row left.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up once per holder by id: label rows use labelView, item rows use nameView and
         * valueView, and both bind methods show or hide dividerView.
         */
        TextView nameView;
        TextView labelView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            labelView = itemView.findViewById(R.id.lable);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * The select helpers below are dialog callbacks: the dialog reports the chosen position
         * and the helper sends the device value at that position in the matching values array. The
         * dialog must therefore have been filled from the paired names array in the same order.
         */
        private void selectWifiBoot(SettingMenu menu, int position) {
            listener.onSettingSelected(pwrOnWifiValues[position], menu);
        }

        private void selectBootMusic(SettingMenu menu, int position) {
            listener.onSettingSelected(bootMusicValues[position], menu);
        }

        private void selectBackSensorRec(SettingMenu menu, int index) {
            listener.onSettingSelected(backSensorRecValues[index], menu);
        }

        private void selectRearview(SettingMenu menu, int index) {
            listener.onSettingSelected(rearviewValues[index], menu);
        }

        private void selectRecordTime(SettingMenu menu, int index) {
            listener.onSettingSelected(recordTimeValues[index], menu);
        }

        private void selectParkingThreshold(SettingMenu menu, int index) {
            listener.onSettingSelected(parkingThresholdValues[index], menu);
        }

        private void selectParkingEnterTime(SettingMenu menu, int index) {
            listener.onSettingSelected(parkingEnterTimeValues[index], menu);
        }

        private void selectWdr(SettingMenu menu, int index) {
            listener.onSettingSelected(wdrValues[index], menu);
        }
        /**
         * Callback handed to HdrFeatureGuard by the WDR_ROUTE and HDR_ROUTE click. It re-checks
         * that the device reported wdr_enable and only then forwards the menu with a null value;
         * it is declared to throw Exception so it can be passed as that callback.
         */
        private void onWdrToggle(SettingMenu menu) throws Exception {
            if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                listener.onSettingSelected(null, menu);
            }
        }
        private void selectFatigueDriving(SettingMenu menu, int index) {
            listener.onSettingSelected(fatigueDrivingValues[index], menu);
        }

        /**
         * Unlike the other helpers, this one indexes the device's own language_support array, the
         * same array the language dialog was filled from, so the chosen position maps straight to
         * a language entry.
         */
        private void selectVoiceLanguage(SettingMenu menu, int index) {
            listener.onSettingSelected(hisiMenu.getLanguage_support()[index], menu);
        }

        private void selectScreenBrightness(SettingMenu menu, int index) {
            listener.onSettingSelected(screenBrightnessValues[index], menu);
        }

        private void selectAudio(SettingMenu menu, int index) {
            listener.onSettingSelected(micValues[index], menu);
        }

        private void selectScreenSaver(SettingMenu menu, int index) {
            listener.onSettingSelected(screenSaverValues[index], menu);
        }

        private void selectLogoWaterMark(SettingMenu menu, int index) {
            listener.onSettingSelected(logoWaterMarkValues[index], menu);
        }

        private void selectSpeedWatermark(SettingMenu menu, int index) {
            listener.onSettingSelected(waterMarkValues[index], menu);
        }

        private void selectDateFormat(SettingMenu menu, int index) {
            listener.onSettingSelected(dateFormatValues[index], menu);
        }

        private void selectVideoCode(SettingMenu menu, int index) {
            listener.onSettingSelected(videoCodeValues[index], menu);
        }

        /**
         * Both resolution helpers send the raw entry from the device's resolution list, not the
         * formatted choice text shown in the dialog.
         */
        private void selectHevcResolution(String[] hevcResolutions, SettingMenu menu, int position) {
            listener.onSettingSelected(hevcResolutions[position], menu);
        }

        private void selectResolution(String[] hevcResolutions, SettingMenu menu, int position) {
            listener.onSettingSelected(hevcResolutions[position], menu);
        }

        private void selectCommonSwitch(SettingMenu menu, int index) {
            listener.onSettingSelected(commonSwitchValues[index], menu);
        }

        private void selectSound(SettingMenu menu, int index) {
            listener.onSettingSelected(soundValues[index], menu);
        }

        /**
         * Used by BUTTON_VOICE, whose values come from the SettingMenu constant itself rather than
         * from an adapter array.
         */
        private void selectHisiValue(SettingMenu menu, int index) {
            listener.onSettingSelected(menu.getHisiValues()[index], menu);
        }

        private void selectLcdPower(SettingMenu menu, int position) {
            listener.onSettingSelected(lcdPowerValues[position], menu);
        }

        /**
         * Confirm handler for the SYSTEMTIME dialog; the view argument is ignored and the listener
         * gets a null value.
         */
        private void onSystemTimeConfirm(SettingMenu menu, View view) {
            listener.onSettingSelected(null, menu);
        }

        private void selectGsensor(SettingMenu menu, int position) {
            listener.onSettingSelected(gsensorValues[position], menu);
        }

        private void selectTimeLapse(SettingMenu menu, int position) {
            listener.onSettingSelected(timeLapseValues[position], menu);
        }

        private void selectVoiceControl(SettingMenu menu, int position) {
            listener.onSettingSelected(voiceControlValues[position], menu);
        }

        private void selectVideoFrameRate(SettingMenu menu, int position) {
            listener.onSettingSelected(videoFrameRates[position], menu);
        }

        private void selectP1n(SettingMenu menu, int position) {
            listener.onSettingSelected(p1nValues[position], menu);
        }

        /**
         * Sets a label row's text from its group constant; a constant not listed in the switch
         * leaves the text the recycled view already had. Divider visibility is decided after the
         * switch by plugin name.
         */
        public void bindGroupLabel(SettingMenu settingMenu) {
            switch (settingMenu) {
                case GROUP_VIDEO:
                    labelView.setText(R.string.dc_setting_lable_video);
                    break;
                case GROUP_SYSTEM:
                    labelView.setText(R.string.dc_setting_lable_system);
                    break;
                case GROUP_OTHER:
                    labelView.setText(R.string.dc_other_setting);
                    break;
                case GROUP_CUSTOMIZATION:
                    labelView.setText(R.string.dc_group_customization_setting);
                    break;
                case GROUP_INTERCONNECTION:
                    labelView.setText(R.string.dc_setting_lable_interconnection);
                    break;
                case GROUP_CPT:
                    labelView.setText(R.string.dc_setting_cpt_set);
                    break;
                case GROUP_PARK_GUARD:
                    // The park-guard group gets a different title for the plugin names tested
                    // below; in that case the first setText is simply overwritten.
                    labelView.setText(R.string.dc_park_guard);
                    if (isMai2200Model()
                            || "Mai4800HisiDashCam".equals(activity.getPluginName())
                            || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())) {
                        labelView.setText(R.string.dc_guard_pattern);
                    }
                    break;
                case GROUP_SMART_DRIVE:
                    labelView.setText(R.string.dc_smart_drive);
                    break;
                case GROUP_SOUND:
                    labelView.setText(R.string.dc_sound);
                    break;
                case GROUP_DATA:
                    labelView.setText(R.string.dc_data);
                    break;
                case GROUP_RESET_DEVICE:
                    labelView.setText(R.string.dc_reset_device);
                    break;
                default:
                    break;
            }
            // For the plugin names listed, label rows never show the divider; for all others it is
            // always shown.
            if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                    || "Mai4800HisiDashCam".equals(activity.getPluginName())
                    || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                    || "Mai2200HisiDashCam".equals(activity.getPluginName())
                    || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                dividerView.setVisibility(View.GONE);
            } else
                dividerView.setVisibility(View.VISIBLE);
        }

        /**
         * Fills a setting row: nameView gets the title, valueView the current device value as
         * display text, and the row becomes clickable only when the data onClick needs is present.
         * visibility comes from onBindViewHolder and applies to the divider unless the plugin name
         * hides dividers entirely.
         */
        public void bindItem(SettingMenu menu, int visibility) {
            switch (menu) {
                case WIFI_SETTING:
                case WIFI_SETTING_ROUTE:
                    // The two Wi-Fi constants share a case but differ: WIFI_SETTING shows the
                    // device's power-on Wi-Fi value and is clickable only when that value is
                    // known, while WIFI_SETTING_ROUTE is a plain entry that is always clickable.
                    if (menu == SettingMenu.WIFI_SETTING) {
                        nameView.setText(R.string.dc_wifi_setting);
                        // Only null is tested here, not emptiness as in most other rows.
                        if (hisiMenu != null && null != hisiMenu.getWifibootenable()) {
                            valueView.setText(pwrOnWifiNames[findIndex(hisiMenu.getWifibootenable(), pwrOnWifiValues)]);
                            itemView.setOnClickListener(this);
                        } else {
                            // Clearing the listener matters because holders are recycled: without
                            // it a row bound earlier with a listener would stay tappable.
                            itemView.setOnClickListener(null);
                        }
                    } else {
                        nameView.setText(R.string.dc_new_wifi_setting);
                        valueView.setText("");
                        itemView.setOnClickListener(this);
                    }
                    break;
                case BOOT_MUSIC:
                    nameView.setText(R.string.dc_boot_music_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBootmusic())) {
                        valueView.setText(bootMusicNames[findIndex(hisiMenu.getBootmusic(), bootMusicValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case AUDIO:
                case AUDIO_ROUTE:
                    if (menu == SettingMenu.AUDIO) {
                        nameView.setText(R.string.dc_audio_title);
                    } else {
                        nameView.setText(R.string.dc_audio_title_fromdr1500);
                    }
                    // AUDIO and AUDIO_ROUTE differ only in title when bound; on click AUDIO opens
                    // a dialog while AUDIO_ROUTE forwards to the listener.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
                        valueView.setText(micNames[findIndex(hisiMenu.getAudioin_mute(), micValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SCREEN_POWER_DOWN_TIME:
                    nameView.setText(R.string.dc_screen_power_down_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenautosleep_time())) {
                        valueView.setText(lcdPowerNames[findIndex(hisiMenu.getScreenautosleep_time(), lcdPowerValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SYSTEMTIME:
                case SYSTEMTIME_ROUTE:
                    if (menu == SettingMenu.SYSTEMTIME) {
                        nameView.setText(R.string.synchronised_time);
                    } else {
                        nameView.setText(R.string.dc_setting_system_time);
                    }
                    // The time rows depend on hisiAttr rather than hisiMenu. Once hisiAttr is set
                    // the row is clickable even when the timestamp is missing or fails to parse,
                    // and in that case the value text is empty.
                    if (hisiAttr != null) {
                        Date date = null;
                        try {
                            // The device timestamp is read as fourteen digits running from year
                            // down to second; a ParseException is only logged and leaves date
                            // null.
                            sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                            if (hisiAttr.getDevts() != null) {
                                date = sdf.parse(hisiAttr.getDevts());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            // The display pattern comes from a string resource, so it can differ
                            // between translations, while Locale.ENGLISH fixes the digits and any
                            // month or day names to English forms.
                            sdf = new SimpleDateFormat(valueView.getContext().getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH);
                            String time = sdf.format(date.getTime());
                            valueView.setText(time);
                        } else {
                            valueView.setText("");
                        }
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case GSENSOR:
                case GSENSOR_ROUTE:
                    nameView.setText(R.string.dc_gsensor_title);
                    // Two generations of device fields are handled: when emergency_video_enable is
                    // present, its display text comes from getDisplayLabel with the sensitivity
                    // pair; otherwise collision_level is mapped through the gsensor pair chosen in
                    // the constructor.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
                        valueView.setText(DashCamUtils.getDisplayLabel(activity, hisiMenu.getEmergency_video_enable(), hisiMenu.getEmergency_video_sens(), sensitivityNames, sensitivityValues));
                        itemView.setOnClickListener(this);
                    } else if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_level())) {
                        valueView.setText(gsensorNames[findIndex(hisiMenu.getCollision_level(), gsensorValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOLUME:
                    nameView.setText(R.string.dc_volume_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVolume())) {
                        valueView.setText(volumeNames[findIndex(hisiMenu.getVolume(), volumeValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // Entry rows like this one carry no device value: valueView is cleared and the row
                // is always clickable, and onClick forwards or opens the matching screen.
                case VIDEO_SETTING:
                    nameView.setText(R.string.dc_video_setting);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SET_WIFI_PASSPORT:
                    nameView.setText(R.string.dc_wifi_passport_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PARK_MONITORING:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_on())) {
                        valueView.setText(parkingMonitorNames[findIndex(hisiMenu.getParking_on(), parkingMonitorValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TIME_LAPSE:
                case TIME_LAPSE_ROUTE:
                    nameView.setText(R.string.dc_time_lapse_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
                        valueView.setText(timeLapseNames[findIndex(hisiMenu.getLapserec_on(), timeLapseValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        valueView.setText(adasNames[findIndex(hisiMenu.getAdas_on(), adasValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG:
                    // The listed plugin names get a different title for the electronic dog row;
                    // the value is looked up the same way for every plugin.
                    if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                            || "Mai4800HisiDashCam".equals(activity.getPluginName())
                            || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                            || "Mai2200HisiDashCam".equals(activity.getPluginName())
                            || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                        nameView.setText(R.string.dc_cloud_electronic_dog_title);
                    } else {
                        nameView.setText(R.string.dc_electronic_dog_title);
                    }
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        valueView.setText(edogNames[findIndex(hisiMenu.getEdog_on(), edogValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case BACKSENSORREC:
                    nameView.setText(R.string.dc_backsensor_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBacksensorrec())) {
                        valueView.setText(backSensorRecNames[findIndex(hisiMenu.getBacksensorrec(), bootMusicValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case REARVIEW:
                    nameView.setText(R.string.dc_rearview_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getRearview())) {
                        valueView.setText(rearviewNames[findIndex(hisiMenu.getRearview(), rearviewValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SD_FORMAT:
                    // isHisiLegacyModel chooses the title here and, in onClick, the message of the
                    // format dialog, so the two stay in step.
                    if (DashCamUtils.isHisiLegacyModel(activity.getPluginName())) {
                        nameView.setText(R.string.dc_sd_format_dr1500_title);
                    } else {
                        nameView.setText(R.string.dc_sd_format_title);
                    }
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case RESET:
                    nameView.setText(R.string.dc_reset_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case ABOUT:
                    nameView.setText(R.string.dc_about_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case VOICE_CONTROL:
                case VOICE_CONTROL_ROUTE:
                    nameView.setText(R.string.dc_speech_senser_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
                        valueView.setText(voiceControlNames[findIndex(hisiMenu.getVoicecontrolenable(), voiceControlValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case P1N:
                case P1N_ROUTE:
                    // The frame-rate form is used for P1N_ROUTE and for P1N on one plugin name; it
                    // maps P1N0enable through videoFrameRates and p1nHzNewNames. Plain P1N on
                    // every other plugin uses the p1n pair instead.
                    if (menu == SettingMenu.P1N_ROUTE || "Mai1300HisDashCam".equals(activity.getPluginName())) {
                        nameView.setText(R.string.video_frame_rate_dr0016);
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            valueView.setText(p1nHzNewNames[findIndex(hisiMenu.getP1N0enable(), videoFrameRates)]);
                            itemView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        }
                    } else {
                        nameView.setText(R.string.dc_p1n_title);
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            valueView.setText(p1nHzNames[findIndex(hisiMenu.getP1N0enable(), p1nValues)]);
                            itemView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        }
                    }
                    break;
                case RECORD_TIME:
                    nameView.setText(R.string.dc_record_time_dr1500_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSplittime())) {
                        valueView.setText(recordTimeNames[findIndex(hisiMenu.getSplittime(), recordTimeValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADVANCED_SETTING:
                    nameView.setText(R.string.dc_advanced_setting_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PARK_MONITOR_THRESHOLD:
                case PARK_MONITOR_THRESHOLD_ROUTE:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    // The newer collision detection fields take precedence and also rename the
                    // row; the title set just above stays only when the device reports
                    // parking_threshold instead.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
                        nameView.setText(R.string.dc_detect_crash_title);
                        valueView.setText(DashCamUtils.getDisplayLabel(activity, hisiMenu.getCollision_detection_enable(), hisiMenu.getCollision_detection_sens(), sensitivityNames, sensitivityValues));
                        itemView.setOnClickListener(this);
                    } else if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_threshold())) {
                        valueView.setText(parkingThresholdNames[findIndex(hisiMenu.getParking_threshold(), parkingThresholdValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                case PARK_MONITOR_ENTERTIME_ROUTE:
                    nameView.setText(R.string.dc_park_enter_time_title);
                    // nomove_autoshutdown_time is tried first, then parking_entertime; both index
                    // into the same enter-time pair chosen in the constructor by plugin name.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time())) {
                        valueView.setText(parkingEnterTimeNames[findIndex(hisiMenu.getNomove_autoshutdown_time(), parkingEnterTimeValues)]);
                        itemView.setOnClickListener(this);
                    } else if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_entertime())) {
                        valueView.setText(parkingEnterTimeNames[findIndex(hisiMenu.getParking_entertime(), parkingEnterTimeValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WDR:
                case WDR_ROUTE:
                case HDR_ROUTE:
                    // The three constants share one binding and take their title from the constant
                    // itself, so WDR and HDR rows differ only in name.
                    nameView.setText(menu.getNameString());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        valueView.setText(wdrNames[findIndex(hisiMenu.getWdr_enable(), wdrValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case FATIGUE_DRIVING:
                    nameView.setText(R.string.dc_datigue_driving_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCar_warning())) {
                        valueView.setText(fatigueDrivingNames[findIndex(hisiMenu.getCar_warning(), fatigueDrivingValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    itemView.setOnClickListener(this);
                    break;
                case SD_STATUS:
                    nameView.setText(R.string.dc_sd_status);
                    itemView.setOnClickListener(this);
                    break;
                case VOICE_LANGUAGE:
                    nameView.setText(R.string.dc_voice_language_title);
                    // The device's default language string is shown as it is, with no names array
                    // to translate it.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLanguage_default())) {
                        valueView.setText(hisiMenu.getLanguage_default());
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SCREEN_BRIGHTLNESS:
                    nameView.setText(R.string.dc_screen_brightlness_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLcdbrightness())) {
                        valueView.setText(screenBrightnessNames[findIndex(hisiMenu.getLcdbrightness(), screenBrightnessValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SCREEN_SAVER:
                    nameView.setText(R.string.dc_screen_saver_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreensaver_time())) {
                        valueView.setText(screenSaverNames[findIndex(hisiMenu.getScreensaver_time(), screenSaverValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case LOGO_WATER_MARK:
                    nameView.setText(R.string.dc_logo_water_mark_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLogoshowenable())) {
                        valueView.setText(logoWaterMarkNames[findIndex(hisiMenu.getLogoshowenable(), logoWaterMarkValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TIME_ZONE:
                    nameView.setText(R.string.time_zone_settings);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getTimezone())) {
                        valueView.setText(timeZoneNames[findIndex(hisiMenu.getTimezone(), timeZoneValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SPEED_WATERMARK:
                case SPEED_WATERMARK_ROUTE:
                    if (menu == SettingMenu.SPEED_WATERMARK) {
                        nameView.setText(R.string.speed_water_mark_settings);
                    } else {
                        nameView.setText(R.string.speed_water_mark_settings_dr1500);
                    }
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        valueView.setText(waterMarkNames[findIndex(hisiMenu.getWatermark_on(), waterMarkValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case DATEFORMAT:
                    nameView.setText(R.string.dc_date_format_unit);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getDateformat())) {
                        valueView.setText(dateFormatNames[findIndex(hisiMenu.getDateformat(), dateFormatValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_CODE:
                case VIDEO_CODE_ROUTE:
                    nameView.setText(R.string.dc_70mai_device1500_guide_videocode_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        valueView.setText(videoCodeNames[findIndex(hisiMenu.getVideoencode(), videoCodeValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    nameView.setText(R.string.dc_video_resolution_title);
                    // Both resolution and videoencode must be present, because onClick needs the
                    // encoder to choose which resolution list to offer.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution()) && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // The listed plugin names use ResolutionFormatter and the longer title;
                        // the others use DashCamUtils.formatResolution. In both cases the raw
                        // resolution string is not shown directly.
                        if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai4800HisiDashCam".equals(activity.getPluginName())
                                || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai2200HisiDashCam".equals(activity.getPluginName())
                                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                            nameView.setText(R.string.dc_video_resolution_dr1500_title);
                            valueView.setText(ResolutionFormatter.format(hisiMenu.getResolution(), true, false));
                        } else {
                            valueView.setText(DashCamUtils.formatResolution(hisiMenu.getResolution()));
                        }
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WHEELPATH_ENTRANCE:
                    nameView.setText(R.string.dc_setting_sync_wheelpath_support_data);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PTZ:
                    nameView.setText(R.string.dc_ptz_default_position);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PTZ_WATCH:
                    nameView.setText(R.string.dc_ptz_watch);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SCREEN_STANDBY_MODE_ROUTE:
                    nameView.setText(R.string.dc_screen_standby_mode_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
                        valueView.setText(screenStandbyModeNames[findIndex(hisiMenu.getScreenoff_type(), screenStandbyModeValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case TURN_ON_OFF_ALERT_ROUTE:
                case TURN_ON_OFF_ALERT:
                    nameView.setText(R.string.dc_turn_on_off_alert_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSoundenable())) {
                        valueView.setText(commonSwitchNames[findIndex(hisiMenu.getSoundenable(), commonSwitchValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    itemView.setOnClickListener(this);
                    break;
                case GET_LOG:
                    nameView.setText(R.string.dc_get_device_log);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                // Both texts come from fixed string resources rather than device data, and the row
                // is always clickable.
                case AR_NAVIGATION:
                    nameView.setText(R.string.dc_AMAP);
                    valueView.setText(R.string.dc_ar_navigation);
                    itemView.setOnClickListener(this);
                    break;
                case SPEEDUNIT:
                    nameView.setText(R.string.dc_speed_unit);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSpeed_unit())) {
                        valueView.setText(speedUnitNames[findIndex(hisiMenu.getSpeed_unit(), speedUnitValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SOUNDENABLE:
                    nameView.setText(R.string.dc_sound_switch);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSoundenable())) {
                        valueView.setText(soundNames[findIndex(hisiMenu.getSoundenable(), soundValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOLUME_ROUTE:
                    nameView.setText(R.string.dc_volume_title);
                    // For the four plugin names tested the title is replaced; the value is the
                    // mute switch, looked up in the volume switch pair rather than the volume
                    // level pair.
                    if ("Mai4800HisiDashCam".equals(activity.getPluginName())
                            || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                            || "Mai2200HisiDashCam".equals(activity.getPluginName())
                            || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                        nameView.setText(R.string.dc_setting_volume_silence_title);
                    }
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())) {
                        valueView.setText(volumeSwitchNames[findIndex(hisiMenu.getVolum_mute_enable(), volumeSwitchValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case EVENT_DETECTION_ROUTE:
                    nameView.setText(R.string.dc_event_detection);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
                        valueView.setText(commonSwitchNames[findIndex(hisiMenu.getParking_activity_enable(), commonSwitchValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case MONITOR_LIGHT_ROUTE:
                    nameView.setText(R.string.dc_monitor_light);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_light_enable())) {
                        valueView.setText(commonSwitchNames[findIndex(hisiMenu.getParking_light_enable(), commonSwitchValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case BUTTON_VOICE:
                    // BUTTON_VOICE takes its title, display names and device values from the
                    // SettingMenu constant: key_volume is matched against getHisiValues and the
                    // same index is read from getValuesDisplay.
                    nameView.setText(menu.getNameRes());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getKey_volume())) {
                        valueView.setText(menu.getValuesDisplay()[findIndex(hisiMenu.getKey_volume(), menu.getHisiValues())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOLTAGE_PROTECT_ROUTE:
                    nameView.setText(menu.getNameRes());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoltage_threshold())) {
                        valueView.setText(voltageNames[findIndex(hisiMenu.getVoltage_threshold(), voltageValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case IMAGE_FORMATION_STYLE_ROUTE:
                case IMAGE_FORMATION_STYLE:
                    nameView.setText(R.string.dc_image_formation_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getImaging_style())) {
                        valueView.setText(imageFormationNames[findIndex(hisiMenu.getImaging_style(), imageFormationValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SATELLITE_POS_STATUS_ROUTE:
                    nameView.setText(R.string.dc_satellite_status_title);
                    valueView.setText("");
                    // The satellite status row never shows a value; it only becomes clickable once
                    // the device reports satelite_position_status.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSatelite_position_status())) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                default:
                    break;
            }
            // Listed plugin names hide item dividers with GONE, which also removes the space they
            // take; for other plugins the visibility passed in from onBindViewHolder is used.
            if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                    || "Mai4800HisiDashCam".equals(activity.getPluginName())
                    || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                    || "Mai2200HisiDashCam".equals(activity.getPluginName())
                    || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                dividerView.setVisibility(View.GONE);
            } else
                dividerView.setVisibility(visibility);
        }

        /**
         * Reads the menu at the holder's current adapter position and acts per constant. Dialog
         * cases preselect the current value and send the chosen device value; route cases forward
         * the menu with a null value. Most cases re-check the same hisiMenu field as bindItem, so
         * a tap arriving after that field has gone does nothing.
         */
        @Override
        public void onClick(View v) {
            int index;
            // The position is read at click time rather than stored at bind time, so the clicked
            // row is resolved against the list as it is now.
            final SettingMenu menu = settingMenus.get(getAdapterPosition());
            switch (menu) {
                case WIFI_SETTING:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                        index = findIndex(hisiMenu.getWifibootenable(), pwrOnWifiValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_wifi_setting));
                        dialog.setConfirmMode(true);
                        // The index from findIndex preselects the current entry; an unmatched
                        // value preselects the first one.
                        dialog.setOptionsWithSelected(Arrays.asList(pwrOnWifiNames), index);
                        // The dialog reports a position in pwrOnWifiNames, which selectWifiBoot
                        // turns into the value at the same position in pwrOnWifiValues.
                        dialog.setItemListener(position -> selectWifiBoot(menu, position));
                        dialog.show();
                    }
                    break;
                case WIFI_SETTING_ROUTE:
                    // Route constants open nothing here: the listener receives the menu with a
                    // null value and decides what to show.
                    listener.onSettingSelected(null, menu);
                    break;
                case BOOT_MUSIC:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBootmusic())) {
                        index = findIndex(hisiMenu.getBootmusic(), bootMusicValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_boot_music_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(bootMusicNames), index);
                        dialog.setItemListener(position -> selectBootMusic(menu, position));
                        dialog.show();
                    }
                    break;
                case AUDIO:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
                        index = findIndex(hisiMenu.getAudioin_mute(), micValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_audio_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(micNames), index);
                        dialog.setItemListener(position -> selectAudio(menu, position));
                        dialog.show();
                    }
                    break;
                case AUDIO_ROUTE:
                    // Forwarded only when the device reported the microphone field, the same
                    // condition that made the row clickable in bindItem.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case SCREEN_POWER_DOWN_TIME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenautosleep_time())) {
                        index = findIndex(hisiMenu.getScreenautosleep_time(), lcdPowerValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_screen_power_down_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(lcdPowerNames), index);
                        dialog.setItemListener(position -> selectLcdPower(menu, position));
                        dialog.show();
                    }
                    break;
                case SYSTEMTIME:
                    // Synchronising the time asks for confirmation first; only the right button
                    // reaches the listener, through onSystemTimeConfirm.
                    final MessageDialog dialog = new MessageDialog(activity);
                    dialog.setDialogTitle(activity.getString(R.string.dc_timeStamp_title));
                    dialog.setMessage(activity.getString(R.string.dc_timeStamp_msg));
                    dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), v1 -> onSystemTimeConfirm(menu, v1));
                    dialog.show();
                    break;
                case SYSTEMTIME_ROUTE:
                    listener.onSettingSelected(null, menu);
                    break;
                case GSENSOR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_level())) {
                        index = findIndex(hisiMenu.getCollision_level(), gsensorValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_gsensor_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(gsensorNames), index);
                        selectDialog.setItemListener(position -> selectGsensor(menu, position));
                        selectDialog.show();
                    }
                    break;
                case GSENSOR_ROUTE:
                    // The route form accepts either the older collision_level or the newer
                    // emergency_video_enable, matching the two value sources in bindItem, whereas
                    // plain GSENSOR opens its dialog only for collision_level.
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getCollision_level()) || !TextUtils.isEmpty(hisiMenu.getEmergency_video_enable()))) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case VOLUME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVolume())) {
                        index = findIndex(hisiMenu.getVolume(), volumeValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_volume_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(volumeNames), index);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Anonymous listener with the same effect as the lambda helpers:
                                // the position indexes volumeValues, which was loaded together
                                // with volumeNames for the same plugin.
                                listener.onSettingSelected(volumeValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // These entries carry no device value and always forward the menu with a null
                // value.
                case VIDEO_SETTING:
                case ADVANCED_SETTING:
                case WHEELPATH_ENTRANCE:
                case GET_LOG:
                case AR_NAVIGATION:
                case SPEED_LIMIT_LABELS_REMIND:
                    listener.onSettingSelected(null, menu);
                    break;
                case SET_WIFI_PASSPORT:
                    // The password dialog gets the device version stored by setHisiData and the
                    // activity's device id; nothing is sent to the listener here.
                    HisiPassportDialog hisiPassportDialog = new HisiPassportDialog(activity, deviceVersion, activity.deviceId);
                    hisiPassportDialog.setTitle(activity.getString(R.string.dc_wifi_passport_title));
                    hisiPassportDialog.show();
                    break;
                // Parking monitoring is forwarded rather than opening a dialog, even though its
                // names and values are loaded for the bound text.
                case PARK_MONITORING:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_on())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case TIME_LAPSE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
                        index = findIndex(hisiMenu.getLapserec_on(), timeLapseValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_time_lapse_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(timeLapseNames), index);
                        selectDialog.setItemListener(position -> selectTimeLapse(menu, position));
                        selectDialog.show();
                    }
                    break;
                case TIME_LAPSE_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                // ADAS and the electronic dog row are likewise forwarded only when their device
                // field was reported.
                case ADAS:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case ELECTRONIC_DOG:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case BACKSENSORREC:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBacksensorrec())) {
                        index = findIndex(hisiMenu.getBacksensorrec(), backSensorRecValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_backsensor_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(backSensorRecNames), index);
                        selectDialog.setItemListener(position -> selectBackSensorRec(menu, position));
                        selectDialog.show();
                    }
                    break;
                case REARVIEW:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getRearview())) {
                        index = findIndex(hisiMenu.getRearview(), rearviewValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_rearview_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(rearviewNames), index);
                        selectDialog.setItemListener(position -> selectRearview(menu, position));
                        selectDialog.show();
                    }
                    break;
                case SD_FORMAT:
                    // Legacy models get a different message and confirm text; either way the
                    // listener is reached only from the dialog's right button.
                    if (DashCamUtils.isHisiLegacyModel(activity.getPluginName())) {
                        showAlertDialogWithMessage(menu, R.string.dc_execution_formatting, R.string.dc_sd_format_emmc_content, com.mibetro.midrive.base.R.string.confirm);
                    } else {
                        showAlertDialogWithMessage(menu, R.string.dc_execution_formatting, R.string.dc_sd_format_alert, R.string.dc_format);
                    }
                    // The keep-screen-on flag is set as soon as the dialog opens, before the user
                    // chooses; nothing in this adapter clears it.
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                case RESET:
                    showConfirmDialog(menu, R.string.dc_reset_dialog_title, com.mibetro.midrive.base.R.string.confirm);
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                case ABOUT:
                    // Version fields default to null and devChannel to -1; each is replaced only
                    // when hisiAttr has a non-empty or non-null value, so empty strings reach the
                    // about screen as null.
                    String softversion = null;
                    String softversion_date = null;
                    String edogversion = null;
                    long devChannel=-1;
                    if(hisiAttr!=null){
                        if(!TextUtils.isEmpty(hisiAttr.getSoftversion())){
                            softversion = hisiAttr.getSoftversion();
                        }
                        if(!TextUtils.isEmpty(hisiAttr.getSoftversion_date())){
                            softversion_date = hisiAttr.getSoftversion_date();
                        }
                        if(hisiAttr.getDevchannel()!=null){
                            devChannel=hisiAttr.getDevchannel();
                        }
                        if(!TextUtils.isEmpty(hisiAttr.getEdogversion())){
                            edogversion = hisiAttr.getEdogversion();
                        }
                    }
                    // Opens the about screen directly instead of going through the listener; the
                    // two null arguments and the version flag are passed as fixed values.
                    AboutActivity.start(activity, new AboutActivity.AboutActIntentData(softversion, softversion_date, edogversion, null, null, DashCamConstants.VersionFlagOneBis, activity.getCurrentDeviceId(), devChannel));
                    break;
                case VOICE_CONTROL:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
                        index = findIndex(hisiMenu.getVoicecontrolenable(), voiceControlValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_speech_senser_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(voiceControlNames), index);
                        selectDialog.setItemListener(position -> selectVoiceControl(menu, position));
                        selectDialog.show();
                    }
                    break;
                case VOICE_CONTROL_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case P1N:
                    // One plugin name gets frame rates here, pairing p1nHzNewNames with
                    // videoFrameRates, while P1N on every other plugin uses the p1n pair. The same
                    // plugin test in bindItem keeps the shown value and the dialog in step.
                    if ("Mai1300HisDashCam".equals(activity.getPluginName())) {
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            index = findIndex(hisiMenu.getP1N0enable(), videoFrameRates);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            selectDialog.setTitle(activity.getString(R.string.video_frame_rate_dr0016));
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(p1nHzNewNames), index);
                            selectDialog.setItemListener(position -> selectVideoFrameRate(menu, position));
                            selectDialog.show();
                        }
                    } else {
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            index = findIndex(hisiMenu.getP1N0enable(), p1nValues);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            selectDialog.setTitle(activity.getString(R.string.dc_p1n_hz_select_title));
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(p1nHzNames), index);
                            selectDialog.setItemListener(position -> selectP1n(menu, position));
                            selectDialog.show();
                        }
                    }
                    break;
                case P1N_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case RECORD_TIME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSplittime())) {
                        index = findIndex(hisiMenu.getSplittime(), recordTimeValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_record_time_dr1500_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(recordTimeNames), index);
                        selectDialog.setItemListener(position -> selectRecordTime(menu, position));
                        selectDialog.show();
                    }
                    break;
                case PARK_MONITOR_THRESHOLD:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_threshold())) {
                        index = findIndex(hisiMenu.getParking_threshold(), parkingThresholdValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_praking_monitor_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(parkingThresholdNames), index);
                        selectDialog.setItemListener(position -> selectParkingThreshold(menu, position));
                        selectDialog.show();
                    }
                    break;
                case PARK_MONITOR_THRESHOLD_ROUTE:
                    // Either threshold field is enough, mirroring the two value sources shown by
                    // bindItem.
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getParking_threshold()) || !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable()))) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_entertime())) {
                        index = findIndex(hisiMenu.getParking_entertime(), parkingEnterTimeValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_park_enter_time_dilog_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(parkingEnterTimeNames), index);
                        selectDialog.setItemListener(position -> selectParkingEnterTime(menu, position));
                        selectDialog.show();
                    }
                    break;
                case PARK_MONITOR_ENTERTIME_ROUTE:
                    // Either enter-time field qualifies for the route form, matching the bind
                    // order; plain PARK_MONITOR_ENTERTIME opens its dialog only for
                    // parking_entertime.
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getParking_entertime()) || !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time()))) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                // The dialog reuses wdrNames and wdrValues, the same pair bindItem uses for the
                // WDR value text.
                case WDR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        index = findIndex(hisiMenu.getWdr_enable(), wdrValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_wdr_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(wdrNames), index);
                        selectDialog.setItemListener(position -> selectWdr(menu, position));
                        selectDialog.show();
                    }
                    break;
                case WDR_ROUTE:
                case HDR_ROUTE:
                    // The guard receives the current resolution and a callback; the callback,
                    // onWdrToggle, does its own wdr_enable check before reaching the listener.
                    HdrFeatureGuard.runIfHdrSupported(activity, hisiMenu.getResolution(), () -> onWdrToggle(menu));
                    break;
                case FATIGUE_DRIVING:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCar_warning())) {
                        index = findIndex(hisiMenu.getCar_warning(), fatigueDrivingValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_datigue_driving_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(fatigueDrivingNames), index);
                        selectDialog.setItemListener(position -> selectFatigueDriving(menu, position));
                        selectDialog.show();
                    }
                    break;
                case VOICE_LANGUAGE:
                    // The language dialog opens only when more than one language is supported, so
                    // a device with a single language shows the value but ignores taps.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLanguage_default()) && hisiMenu.getLanguage_support() != null && hisiMenu.getLanguage_support().length > 1) {
                        // Manual search with the same fallback as findIndex: with no match the
                        // first language stays preselected.
                        index = 0;
                        for (int i = 0; i < hisiMenu.getLanguage_support().length; i++) {
                            if (hisiMenu.getLanguage_support()[i].equals(hisiMenu.getLanguage_default())) {
                                index = i;
                                break;
                            }
                        }
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_voice_language_title));
                        selectDialog.setConfirmMode(true);
                        // The device's own language strings are the dialog options, so the
                        // position reported back indexes the same array in selectVoiceLanguage.
                        selectDialog.setOptionsWithSelected(Arrays.asList(hisiMenu.getLanguage_support()), index);
                        selectDialog.setItemListener(position -> selectVoiceLanguage(menu, position));
                        selectDialog.show();
                    }
                    break;
                case SCREEN_BRIGHTLNESS:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLcdbrightness())) {
                        index = findIndex(hisiMenu.getLcdbrightness(), screenBrightnessValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_screen_brightlness_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(screenBrightnessNames), index);
                        selectDialog.setItemListener(position -> selectScreenBrightness(menu, position));
                        selectDialog.show();
                    }
                    break;
                case SCREEN_SAVER:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreensaver_time())) {
                        index = findIndex(hisiMenu.getScreensaver_time(), screenSaverValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_screen_saver_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(screenSaverNames), index);
                        selectDialog.setItemListener(position -> selectScreenSaver(menu, position));
                        selectDialog.show();
                    }
                    break;
                case LOGO_WATER_MARK:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLogoshowenable())) {
                        index = findIndex(hisiMenu.getLogoshowenable(), logoWaterMarkValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_logo_water_mark_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(logoWaterMarkNames), index);
                        selectDialog.setItemListener(position -> selectLogoWaterMark(menu, position));
                        selectDialog.show();
                    }
                    break;
                case TIME_ZONE:
                    String timeZone = hisiMenu.getTimezone();
                    if (hisiMenu != null && !TextUtils.isEmpty(timeZone)) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case SPEED_WATERMARK:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        index = findIndex(hisiMenu.getWatermark_on(), waterMarkValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.speed_water_mark_settings));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(waterMarkNames), index);
                        selectDialog.setItemListener(position -> selectSpeedWatermark(menu, position));
                        selectDialog.show();
                    }
                    break;
                case SPEED_WATERMARK_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case DATEFORMAT:
                    index = findIndex(hisiMenu.getDateformat(), dateFormatValues);
                    SelectDialog dateFormatDialog = new SelectDialog(activity);
                    dateFormatDialog.setTitle(activity.getString(R.string.dc_date_format_unit));
                    dateFormatDialog.setConfirmMode(true);
                    dateFormatDialog.setOptionsWithSelected(Arrays.asList(dateFormatNames), index);
                    dateFormatDialog.setItemListener(position -> selectDateFormat(menu, position));
                    dateFormatDialog.show();
                    break;
                case VIDEO_CODE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        index = findIndex(hisiMenu.getVideoencode(), videoCodeValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_70mai_device1500_guide_videocode_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(Arrays.asList(videoCodeNames), index);
                        selectDialog.setItemListener(position -> selectVideoCode(menu, position));
                        selectDialog.show();
                    }
                    break;
                case VIDEO_CODE_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    final String videocode = hisiMenu.getVideoencode();
                    final String resolution = hisiMenu.getResolution();
                    if (hisiMenu != null && !TextUtils.isEmpty(resolution) && !TextUtils.isEmpty(videocode)) {
                        final String[] hevcResolutions;
                        String prompt = "";
                        // The encoder string decides which resolution list to offer: exactly
                        // "hevc" uses the front hevc list, and any other value uses the front h264
                        // list plus an extra prompt.
                        if ("hevc".equals(videocode)) {
                            hevcResolutions = hisiMenu.getVideo_format().getFront().getHevc();
                        } else {
                            // h264 resolution list
                            hevcResolutions = hisiMenu.getVideo_format().getFront().getH264();
                            // The prompt is set only on this path; hevc devices get an empty
                            // prompt.
                            prompt = activity.getString(R.string.dc_setting_video_resolution_tip);
                        }
                        // The current resolution is located in the raw list, so preselection
                        // compares device strings before any formatting.
                        index = findIndex(resolution, hevcResolutions);
                        // choices is filled in place by the formatter and stays aligned with
                        // hevcResolutions, so a position picked among choices indexes the raw
                        // list.
                        String[] choices = new String[hevcResolutions.length];
                        // The listed plugin names use showChoiceDialog, which also receives the
                        // prompt; other plugins use a SelectDialog, where the prompt is not shown.
                        if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai4800HisiDashCam".equals(activity.getPluginName())
                                || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai2200HisiDashCam".equals(activity.getPluginName())
                                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                            DashCamUtils.formatResolutions(hevcResolutions, choices);
                            // The selected position goes back through selectHevcResolution, which
                            // sends the raw resolution string rather than the formatted choice.
                            DashCamUtils.showChoiceDialog(activity, activity.getString(R.string.dc_video_resolution_dr1500_title), prompt, index, choices, position -> selectHevcResolution(hevcResolutions, menu, position));
                        } else {
                            DashCamUtils.convertResolutions(hevcResolutions, choices);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            selectDialog.setTitle(activity.getString(R.string.dc_video_resolution_title));
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(choices), index);
                            selectDialog.setItemListener(position -> selectResolution(hevcResolutions, menu, position));
                            selectDialog.show();
                        }
                    }
                    break;
                // The PTZ rows are always clickable in bindItem, but they forward only when their
                // motor position fields are present.
                case PTZ:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getMotor_boot_position())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case PTZ_WATCH:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getMotor_parking_position())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                // The standby mode row forwards only when screenoff_type is present, the same
                // field its bound text is read from.
                case SCREEN_STANDBY_MODE_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case TURN_ON_OFF_ALERT_ROUTE:
                    // Only null is tested for the alert sound field here, while bindItem tests for
                    // emptiness.
                    if (hisiMenu != null && hisiMenu.getSoundenable() != null) {
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case TURN_ON_OFF_ALERT:
                    if (hisiMenu != null && hisiMenu.getSoundenable() != null) {
                        index = findIndex(hisiMenu.getSoundenable(), commonSwitchValues);
                        SelectDialog dialogvoicelist = new SelectDialog(activity);
                        dialogvoicelist.setTitle(SettingMenu.TURN_ON_OFF_ALERT.getNameString());
                        dialogvoicelist.setConfirmMode(true);
                        dialogvoicelist.setOptionsWithSelected(Arrays.asList(commonSwitchNames), index);
                        dialogvoicelist.setItemListener(position -> selectCommonSwitch(menu, position));
                        dialogvoicelist.show();
                    }
                    break;
                case SPEEDUNIT:
                    index = findIndex(hisiMenu.getSpeed_unit(), speedUnitValues);
                    SelectDialog speedunitdialog = new SelectDialog(activity);
                    speedunitdialog.setTitle(activity.getString(R.string.dc_speed_unit));
                    speedunitdialog.setConfirmMode(true);
                    speedunitdialog.setOptionsWithSelected(Arrays.asList(speedUnitNames), index);
                    // Anonymous listener equivalent to the lambda helpers: the chosen position
                    // indexes speedUnitValues, the pair loaded with speedUnitNames.
                    speedunitdialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            listener.onSettingSelected(speedUnitValues[position], menu);
                        }
                    });
                    speedunitdialog.show();
                    break;
                case SOUNDENABLE:
                    index = findIndex(hisiMenu.getSoundenable(), soundValues);
                    SelectDialog sounddialog = new SelectDialog(activity);
                    sounddialog.setTitle(activity.getString(R.string.dc_sound_switch));
                    sounddialog.setConfirmMode(true);
                    sounddialog.setOptionsWithSelected(Arrays.asList(soundNames), index);
                    sounddialog.setItemListener(position -> selectSound(menu, position));
                    sounddialog.show();
                    break;
                case VOLUME_ROUTE:
                    if(hisiMenu!=null && !TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())){
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case EVENT_DETECTION_ROUTE:
                    if(hisiMenu!=null && hisiMenu.getParking_activity_enable()!=null){
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case MONITOR_LIGHT_ROUTE:
                    if(hisiMenu!=null && hisiMenu.getParking_light_enable()!=null){
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case BUTTON_VOICE:
                    // Uses the menu constant's own value and display arrays, as the bind for the
                    // same row does; the chosen position goes to selectHisiValue.
                    DashCamUtils.showChoiceDialogNoMessage(SettingAdapter.this.activity, menu.getNameString(), findIndex(hisiMenu.getKey_volume(), menu.getHisiValues()), menu.getValuesDisplay(), position -> SettingViewHolder.this.selectHisiValue(menu, position));
                    break;
                case VOLTAGE_PROTECT_ROUTE:
                    if(hisiMenu != null && hisiMenu.getVoltage_threshold() != null){
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case IMAGE_FORMATION_STYLE_ROUTE:
                    if(hisiMenu != null && hisiMenu.getImaging_style() != null){
                        listener.onSettingSelected(null, menu);
                    }
                    break;
                case SATELLITE_POS_STATUS_ROUTE:
                    if(hisiMenu != null && hisiMenu.getSatelite_position_status() != null){
                        listener.onSettingSelected(null, menu);
                    }
                    break;
            }
        }
    }

    /**
     * Single callback for every setting change this adapter produces, both from dialogs and from
     * forwarded taps.
     */
    public interface OnSettingClickListener {
        /**
         * value is the device value chosen in a dialog, taken from a values array or from a
         * device-supplied list; it is null when the menu was only tapped or confirmed, and the
         * receiver must then decide the next step itself.
         */
        void onSettingSelected(@Nullable String value, SettingMenu menu);
    }
}

/*
 * Drives a RecyclerView of device settings. setMenus supplies the SettingMenu list that fixes the
 * rows, and getItemViewType sorts each entry into a group label, a separator line or a setting
 * row. Setting rows show values from the MenuSettings passed to updateSettings or
 * updateSettingsWithTimestamp. Each multiple-choice setting uses two index-aligned string arrays
 * loaded in the constructor: display names and raw device values, joined by findValueIndex.
 * Tapping a row opens a choice or confirmation dialog, opens another screen, or forwards at once;
 * chosen raw values go to OnSettingChangeListener with the tapped SettingMenu. Menus and the
 * listener must be set before rows are shown and tapped.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.CamAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.DeviceSDCardActivity;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenterImpl;
import com.mibetro.dashcam.ui.view.CardvPassportDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no row state of its own between refreshes. All row content is recomputed from menus,
 * menuSettings, timestamp and wifiPassport each time a row is bound, and the notifyDataSetChanged
 * call in the update methods is what makes a new snapshot visible.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. The three
     * must stay distinct, because RecyclerView reuses holders only between rows of equal type, and
     * a clash would put one row kind into another kind's layout.
     */
    private final int TYPE_LINE = 0;
    private final int TYPE_LABEL = 1;
    private final int TYPE_OLD = 2;

    /**
     * Host screen with several roles: the Context for dialogs and resource lookups, the source of
     * the plugin name that picks device-specific arrays, the launcher for other setting screens,
     * and the source of the current device id.
     */
    private final BaseDeviceActivity activity;

    /**
     * The arrays below come in pairs. The Names array holds labels shown to the user, and the
     * matching Values array holds the strings the device reports or accepts, with the same index
     * meaning the same option. Display and selection both rely on that alignment, so an edit to
     * one array of a pair needs the same edit at the same index in the other. waterMarkValues and
     * waterMarkNames are declared apart but are used together as the SPEED_WATERMARK pair.
     */
    private final String[] lcdPowerNames;
    private final String[] lcdPowerValues;
    private final String[] pwrOnWifiNames;
    private final String[] apkPwrOnWifiValues;
    private final String[] micNames;
    private final String[] apkMicValues;
    private final String[] videoQualityNames;
    private final String[] apkVideoQualityValues;
    private final String[] speechSenserNames;
    private final String[] apkSpeechSenserValues;
    private final String[] bootMusicNames;
    private final String[] bootMusicValues;
    private final String[] recordTimeNames;
    private final String[] recordTimeValues;
    private final String[] parkEnterTimeNames;
    private final String[] parkEnterTimeValues;
    private final String[] volNames;
    private final String[] apkVolValues;
    private final String[] gsensorNames;
    private final String[] gsensorValues;
    private final String[] waterMarkValues;
    private final String[] parkMonitoringNames;
    private final String[] parkMonitoringValues;
    private final String[] wdrNames;
    private final String[] wdrValues;
    private final String[] p1nHzNames;
    private final String[] p1nHzValues;
    private final String[] timeLapseNames;
    private final String[] timeLapseValues;
    private final String[] logoWaterMarkNames;
    private final String[] logoWaterMarkValues;
    private final String[] waterMarkNames;
    private final String[] adasNames;
    private final String[] adasValues;
    private final String[] dateFormatNames;
    private final String[] dateFormatValues;

    /**
     * Latest settings snapshot from the device. It is null until an update method runs, and while
     * it is null every value row shows an empty value and ignores taps.
     */
    private MenuSettings menuSettings;

    /**
     * Device clock reading shown in the SYSTEMTIME row. Only updateSettingsWithTimestamp sets it,
     * so updateSettings keeps whatever timestamp was given before.
     */
    private CarDVTimestamp timestamp;
    /**
     * Current Wi-Fi password, handed to the password dialog when SET_WIFI_PASSPORT is tapped; it
     * is never shown in the row itself.
     */
    private String wifiPassport;
    /**
     * Ordered row list whose order decides the groups, the separator lines and which rows get a
     * divider. getItemCount and getItemViewType read it directly, so it must not be null once the
     * adapter is attached.
     */
    private List<SettingMenu> menus;
    /**
     * Receiver of every change request. The click callbacks call it without checking for null, so
     * it has to be set before the user can tap a row.
     */
    private OnSettingChangeListener settingListener;

    /**
     * Reads all label and value arrays once from the activity's resources. For device variants
     * whose arrays differ, the plugin name reported by the activity picks which resource set fills
     * the final fields. A plugin name must therefore be available at construction time, and later
     * changes to it do not affect these arrays.
     */
    public SettingsAdapter(BaseDeviceActivity activity) {
        this.activity = activity;

        lcdPowerNames = activity.getResources().getStringArray(R.array.lcd_power_names);
        lcdPowerValues = activity.getResources().getStringArray(R.array.lcd_power_values);

        pwrOnWifiNames = activity.getResources().getStringArray(R.array.pwr_On_wifi_names);
        apkPwrOnWifiValues = activity.getResources().getStringArray(R.array.apk_pwr_On_wifi_values);

        micNames = activity.getResources().getStringArray(R.array.mic_names_fromdr1500);
        apkMicValues = activity.getResources().getStringArray(R.array.apk_mic_values);

        videoQualityNames = activity.getResources().getStringArray(R.array.video_quality_names);
        apkVideoQualityValues = activity.getResources().getStringArray(R.array.apk_video_quality_values);

        // Three plugin names share a separate pair of voice-sensitivity arrays; any other name
        // falls back to the default pair.
        if ("MAIDashCam1s".equals(activity.getPluginName())
                || "MaiDashCamLowCostDown".equals(activity.getPluginName())
                || "Mai10A04MstarDashCam".equals(activity.getPluginName())) {
            speechSenserNames = activity.getResources().getStringArray(R.array.speech_senser_0008_names);
            apkSpeechSenserValues = activity.getResources().getStringArray(R.array.apk_speech_senser_0008_values);
        } else {
            speechSenserNames = activity.getResources().getStringArray(R.array.speech_senser_names);
            apkSpeechSenserValues = activity.getResources().getStringArray(R.array.apk_speech_senser_values);
        }

        bootMusicNames = activity.getResources().getStringArray(R.array.boot_music_names);
        bootMusicValues = activity.getResources().getStringArray(R.array.boot_music_values);

        recordTimeNames = activity.getResources().getStringArray(R.array.record_time_names);
        recordTimeValues = activity.getResources().getStringArray(R.array.record_time_values);

        // A single plugin name swaps five pairs at once: park entry delay, volume, G-sensor, speed
        // watermark values and park monitoring. G-sensor and park monitoring then share the same
        // label array. The same name also changes how the SYSTEMTIME row is displayed and how
        // PARK_MONITOR_ENTERTIME reacts to a tap.
        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            parkEnterTimeNames = activity.getResources().getStringArray(R.array.parking_entertime_names_2500);
            parkEnterTimeValues = activity.getResources().getStringArray(R.array.mstar_parking_entertime_values);
            volNames = activity.getResources().getStringArray(R.array.vol_names_0011);
            apkVolValues = activity.getResources().getStringArray(R.array.new_apk_vol_values);
            gsensorNames = activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            gsensorValues = activity.getResources().getStringArray(R.array.mstar_four_item_gsensor_values);
            waterMarkValues = activity.getResources().getStringArray(R.array.mstar_water_mark_values);
            parkMonitoringNames = activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            parkMonitoringValues = activity.getResources().getStringArray(R.array.park_monitor_threshold_values);
        } else {
            parkEnterTimeNames = activity.getResources().getStringArray(R.array.parking_entertime_names);
            parkEnterTimeValues = activity.getResources().getStringArray(R.array.parking_entertime_values);
            volNames = activity.getResources().getStringArray(R.array.vol_names);
            apkVolValues = activity.getResources().getStringArray(R.array.apk_vol_values);
            gsensorNames = activity.getResources().getStringArray(R.array.gsensor_names);
            gsensorValues = activity.getResources().getStringArray(R.array.gsensor_values);
            waterMarkValues = activity.getResources().getStringArray(R.array.water_mark_values);
            parkMonitoringNames = activity.getResources().getStringArray(R.array.park_monitoring_names);
            parkMonitoringValues = activity.getResources().getStringArray(R.array.park_monitoring_values);
        }

        wdrNames = activity.getResources().getStringArray(R.array.wdr_names);
        wdrValues = activity.getResources().getStringArray(R.array.wdr_values);

        // The frame-rate pair is chosen by its own plugin-name check, independent of the checks
        // above.
        if ("MAIDashCam1s".equals(activity.getPluginName())) {
            p1nHzNames = activity.getResources().getStringArray(R.array.p1n_hz_new_common_names);
            p1nHzValues = activity.getResources().getStringArray(R.array.mstar_video_frame_rate);
        } else {
            p1nHzNames = activity.getResources().getStringArray(R.array.p1n_hz_names);
            p1nHzValues = activity.getResources().getStringArray(R.array.p1n_hz_values);
        }

        timeLapseNames = activity.getResources().getStringArray(R.array.time_lapse_names);
        timeLapseValues = activity.getResources().getStringArray(R.array.time_lapse_valuse);

        logoWaterMarkNames = activity.getResources().getStringArray(R.array.logo_water_mark_names);
        logoWaterMarkValues = activity.getResources().getStringArray(R.array.logo_water_mark_values);
        // The speed watermark labels come from one fixed array, while its values were picked above
        // per plugin. The label array must therefore stay index-aligned with both value variants.
        waterMarkNames = activity.getResources().getStringArray(R.array.water_mark_names);
        adasNames = activity.getResources().getStringArray(R.array.adas_names);
        adasValues = activity.getResources().getStringArray(R.array.mstar_adas_values);

        dateFormatNames = activity.getResources().getStringArray(R.array.date_format_names);
        dateFormatValues = activity.getResources().getStringArray(R.array.mstar_date_format_values);
    }

    /**
     * Linear search for the first entry equal to value, turning a raw device value into the index
     * shared by the paired label array. When nothing matches, including a null value, it returns 0
     * rather than a not-found marker, so an unknown value is shown and preselected as the first
     * option. Example: with entries {"a","b","c"}, value "b" gives 1 and value "x" gives 0. The
     * parameter is called names, but callers pass the Values arrays.
     */
    public int findValueIndex(String value, String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps each SettingMenu to one of the three view types. The eleven group constants listed
     * become label rows, BG_LINE becomes a separator, and every other entry, including any newly
     * added setting constant, is a setting row. A new group constant must be added here as well as
     * in bindGroup, or it would be bound as a setting row.
     */
    @Override
    public int getItemViewType(int position) {
        SettingMenu menu = menus.get(position);
        if (SettingMenu.GROUP_SYSTEM.equals(menu)
                || SettingMenu.GROUP_VIDEO.equals(menu)
                || SettingMenu.GROUP_INTERCONNECTION.equals(menu)
                || SettingMenu.GROUP_OTHER.equals(menu)
                || SettingMenu.GROUP_CUSTOMIZATION.equals(menu)
                || SettingMenu.GROUP_CPT.equals(menu)
                || SettingMenu.GROUP_PARK_GUARD.equals(menu)
                || SettingMenu.GROUP_SMART_DRIVE.equals(menu)
                || SettingMenu.GROUP_SOUND.equals(menu)
                || SettingMenu.GROUP_DATA.equals(menu)
                || SettingMenu.GROUP_RESET_DEVICE.equals(menu)) {
            return TYPE_LABEL;
        }
        if (SettingMenu.BG_LINE.equals(menu)) {
            return TYPE_LINE;
        }
        return TYPE_OLD;
    }

    /**
     * Inflates one of three layouts by view type. The parent supplies layout params only;
     * attachToRoot is false because RecyclerView adds the view itself. The setting-row layout is
     * the fallback for any type other than line and label.
     */
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LINE) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_line, parent, false));
        }
        if (TYPE_LABEL == viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_lable, parent, false));
        }
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
    }

    /**
     * Binds each row by its type and decides the divider under each setting row. Labels get their
     * text from bindGroup, and separator lines are never bound. A setting row hides its divider
     * when the next row is a separator or when it is the last row, and shows it otherwise.
     * Example: for [GROUP_VIDEO, VIDEO_QUALITY, AUDIO, BG_LINE, GROUP_SYSTEM, RESET], the divider
     * shows under VIDEO_QUALITY, is hidden under AUDIO because BG_LINE follows, and is hidden
     * under RESET as the last row.
     */
    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        // A separator at the top needs no binding; separators elsewhere also fall through every
        // branch below untouched.
        if (position == 0 && getItemViewType(position) == TYPE_LINE) {
            return;
        }
        if (TYPE_LABEL == getItemViewType(position)) {
            holder.bindGroup(menus.get(position));
        } else if (TYPE_OLD == getItemViewType(position) && position < getItemCount() - 1) {
            if (getItemViewType(position + 1) == TYPE_LINE) {
                holder.bindItem(menus.get(position), View.INVISIBLE);
            } else {
                holder.bindItem(menus.get(position), View.VISIBLE);
            }
        } else if (position == getItemCount() - 1 && TYPE_OLD == getItemViewType(position)) {
            holder.bindItem(menus.get(position), View.INVISIBLE);
        }
    }

    /**
     * Replaces the settings snapshot and the password, then redraws every row. The timestamp is
     * left as it was, so the SYSTEMTIME row keeps its previous reading.
     */
    public void updateSettings(MenuSettings settings, String wifiPassport) {
        this.menuSettings = settings;
        this.wifiPassport = wifiPassport;
        notifyDataSetChanged();
    }

    /**
     * Same as updateSettings, but also replaces the clock reading. Passing null for timestamp
     * empties the SYSTEMTIME row and disables its tap.
     */
    public void updateSettingsWithTimestamp(MenuSettings settings, CarDVTimestamp timestamp, String wifiPassport) {
        this.menuSettings = settings;
        this.timestamp = timestamp;
        this.wifiPassport = wifiPassport;
        notifyDataSetChanged();
    }

    /**
     * Stores the list reference as given, without notifying RecyclerView. The new rows appear on
     * the next refresh, such as the notifyDataSetChanged inside an update method. Later changes
     * made to that list by its owner are seen here too, since no copy is taken.
     */
    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
    }

    /**
     * Accepts the presenter type but stores it in the OnSettingChangeListener field, which
     * compiles only because that presenter implements this interface. Every change request from
     * the rows ends up there.
     */
    public void setSettingListener(DeviceSettingPresenterImpl listener) {
        settingListener = listener;
    }

    /**
     * Row count is the size of the menu list, so setMenus must be called before the adapter is
     * attached.
     */
    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * One holder class serves all three layouts. Row content is set by bindGroup or bindItem, and
     * taps are handled by the holder itself. The holder finds the tapped menu from its adapter
     * position rather than keeping the menu it was bound with.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView labelText;
        TextView valueText;
        View arrowView;
        View dividerView;

        /**
         * Looks up every possible child view once. A layout without one of these ids leaves that
         * field null. Label rows only use labelText, and setting rows only use nameText, valueText
         * and dividerView, so each layout needs just the ids its binding reads.
         */
        public SettingViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            labelText = (TextView) itemView.findViewById(R.id.lable);
            valueText = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Sets the header text for a group constant; any other constant leaves the label
         * untouched.
         */
        public void bindGroup(SettingMenu menu) {
            switch (menu) {
                case GROUP_VIDEO:
                    labelText.setText(R.string.dc_setting_lable_video);
                    break;
                case GROUP_SYSTEM:
                    labelText.setText(R.string.dc_setting_lable_system);
                    break;
                case GROUP_OTHER:
                    labelText.setText(R.string.dc_other_setting);
                    break;
                case GROUP_CUSTOMIZATION:
                    labelText.setText(R.string.dc_group_customization_setting);
                    break;
                case GROUP_INTERCONNECTION:
                    labelText.setText(R.string.dc_setting_lable_interconnection);
                    break;
                case GROUP_CPT:
                    labelText.setText(R.string.dc_setting_cpt_set);
                    break;
                case GROUP_PARK_GUARD:
                    labelText.setText(R.string.dc_park_guard);
                    break;
                case GROUP_SMART_DRIVE:
                    labelText.setText(R.string.dc_smart_drive);
                    break;
                case GROUP_SOUND:
                    labelText.setText(R.string.dc_sound);
                    break;
                case GROUP_DATA:
                    labelText.setText(R.string.dc_data);
                    break;
                case GROUP_RESET_DEVICE:
                    labelText.setText(R.string.dc_reset_device);
                    break;
                default:
                    break;
            }
        }

        /**
         * Fills the title, value and tap handling for one setting row, then applies the divider
         * visibility chosen by onBindViewHolder. Because holders are recycled, each handled case
         * sets both the value text and the click listener. Taps are enabled only when the value a
         * row needs is known; otherwise the value is blanked and the listener removed, so a
         * handler left from a previous row cannot fire. Value rows show the label at
         * findValueIndex(raw value, values) in the paired names array.
         */
        public void bindItem(SettingMenu menu, int dividerVisibility) {
            switch (menu) {
                case SCREEN_POWER_DOWN_TIME:
                    nameText.setText(R.string.dc_screen_power_down_title);
                    // Example of the lookup: if the reported LCD power value sits at index 2 of
                    // lcdPowerValues, the row shows lcdPowerNames[2]; a value missing from the
                    // array shows lcdPowerNames[0].
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLCDPower())) {
                        valueText.setText(lcdPowerNames[findValueIndex(menuSettings.getLCDPower(), lcdPowerValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WIFI_SETTING:
                    nameText.setText(R.string.dc_wifi_setting);
                    if (menuSettings != null && menuSettings.getApkPwrOnWifi() != null) {
                        valueText.setText(pwrOnWifiNames[findValueIndex(menuSettings.getApkPwrOnWifi(), apkPwrOnWifiValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // The password row never shows a value and is always tappable, even before any
                // settings arrive, since the dialog takes wifiPassport as it stands.
                case SET_WIFI_PASSPORT:
                    nameText.setText(R.string.dc_wifi_passport_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case GSENSOR:
                    nameText.setText(R.string.dc_gsensor_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getGSensor())) {
                        valueText.setText(gsensorNames[findValueIndex(menuSettings.getGSensor(), gsensorValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_QUALITY:
                    nameText.setText(R.string.dc_video_quality_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkRecQuality())) {
                        valueText.setText(videoQualityNames[findValueIndex(menuSettings.getApkRecQuality(), apkVideoQualityValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case AUDIO:
                    nameText.setText(R.string.dc_audio_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetMic())) {
                        valueText.setText(micNames[findValueIndex(menuSettings.getApkGetMic(), apkMicValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOLUME:
                    nameText.setText(R.string.dc_volume_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetVol())) {
                        valueText.setText(volNames[findValueIndex(menuSettings.getApkGetVol(), apkVolValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOICE_CONTROL:
                    nameText.setText(R.string.dc_speech_senser_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetSpeechSens())) {
                        valueText.setText(speechSenserNames[findValueIndex(menuSettings.getApkGetSpeechSens(), apkSpeechSenserValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // For one plugin, the timestamp first receives the device's date-time format
                // through setType before it is formatted, so the row follows the format the device
                // reports; other plugins format the timestamp as is. In both branches the row is
                // tappable only when both the settings and a timestamp are present.
                case SYSTEMTIME:
                    nameText.setText(R.string.dc_timeStamp_title);
                    if (menuSettings != null && "Mai2800MstarDashCam".equals(activity.getPluginName())) {
                        final String timeStr = menuSettings.getDateTimeFormat();
                        if (timestamp != null) {
                            timestamp.setType(timeStr);
                            valueText.setText(timestamp.formatDateString(activity));
                            itemView.setOnClickListener(this);
                        } else {
                            valueText.setText("");
                            itemView.setOnClickListener(null);
                        }
                    } else {
                        if (menuSettings != null && timestamp != null) {
                            valueText.setText(timestamp.formatDateString(activity));
                            itemView.setOnClickListener(this);
                        } else {
                            valueText.setText("");
                            itemView.setOnClickListener(null);
                        }
                    }
                    break;
                // The action rows from here on carry no value. Each sets a title, clears the value
                // text and always accepts taps, whether or not settings have arrived.
                case CAMERA_CALIBRATE:
                    nameText.setText(R.string.dc_camera_calibrate_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SD_STATUS:
                    nameText.setText(R.string.dc_sd_status_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case RESET:
                    nameText.setText(R.string.dc_reset_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case ABOUT:
                    nameText.setText(R.string.dc_about_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case ADVANCED_SETTING:
                    nameText.setText(R.string.dc_advanced_setting_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case BOOT_MUSIC:
                    nameText.setText(R.string.dc_boot_music_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getBootMusic())) {
                        valueText.setText(bootMusicNames[findValueIndex(menuSettings.getBootMusic(), bootMusicValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // Both park monitoring constants share one title, one value pair and, in onClick,
                // one dialog; they differ only in their place in the menu list.
                case PARK_MONITORING:
                case PARK_MONITORING_ACC:
                    nameText.setText(R.string.dc_praking_monitor_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getParkMonitoring())) {
                        valueText.setText(parkMonitoringNames[findValueIndex(menuSettings.getParkMonitoring(), parkMonitoringValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // Park entry time is read from the power-off delay field of the settings.
                case PARK_MONITOR_ENTERTIME:
                    nameText.setText(R.string.dc_park_enter_time_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getPowerOffDelay())) {
                        valueText.setText(parkEnterTimeNames[findValueIndex(menuSettings.getPowerOffDelay(), parkEnterTimeValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TIME_LAPSE:
                    nameText.setText(R.string.dc_time_lapse_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getTimelapse())) {
                        valueText.setText(timeLapseNames[findValueIndex(menuSettings.getTimelapse(), timeLapseValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case RECORD_TIME:
                    nameText.setText(R.string.dc_record_time_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLoopingVideo())) {
                        valueText.setText(recordTimeNames[findValueIndex(menuSettings.getLoopingVideo(), recordTimeValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WDR:
                    nameText.setText(R.string.dc_wdr_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getWDR())) {
                        valueText.setText(wdrNames[findValueIndex(menuSettings.getWDR(), wdrValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // Voice language shows the raw language string itself, with no label array; the
                // choices come from the list in the settings at tap time.
                case VOICE_LANGUAGE:
                    nameText.setText(R.string.dc_voice_language_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkLanguage())) {
                        valueText.setText(menuSettings.getApkLanguage());
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SD_FORMAT:
                    nameText.setText(R.string.dc_sd_format_title);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case LOGO_WATER_MARK:
                    nameText.setText(R.string.dc_logo_water_mark_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkTimeStampEn())) {
                        valueText.setText(logoWaterMarkNames[findValueIndex(menuSettings.getApkTimeStampEn(), logoWaterMarkValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_SETTING:
                    nameText.setText(R.string.dc_video_setting);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                // Speed watermark reads the speed stamp field and pairs waterMarkNames with the
                // per-plugin waterMarkValues.
                case SPEED_WATERMARK:
                    nameText.setText(R.string.speed_water_mark_settings);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getSpeedStamp())) {
                        valueText.setText(waterMarkNames[findValueIndex(menuSettings.getSpeedStamp(), waterMarkValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS:
                    nameText.setText(R.string.dc_adas_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        valueText.setText(adasNames[findValueIndex(menuSettings.getADAS(), adasValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // Date format labels are matched against the date-time format field, the same
                // field the SYSTEMTIME row passes to setType for one plugin.
                case DATEFORMAT:
                    nameText.setText(R.string.dc_date_format_unit);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getDateTimeFormat())) {
                        valueText.setText(dateFormatNames[findValueIndex(menuSettings.getDateTimeFormat(), dateFormatValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case P1N:
                    nameText.setText(R.string.dc_p1n_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getP1N())) {
                        valueText.setText(p1nHzNames[findValueIndex(menuSettings.getP1N(), p1nHzValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WHEELPATH_ENTRANCE:
                    nameText.setText(R.string.dc_setting_sync_wheelpath_support_data);
                    valueText.setText("");
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
            // Applied after the switch so that every bound setting row gets the divider state
            // decided for its position.
            dividerView.setVisibility(dividerVisibility);
        }

        /**
         * Handles taps on setting rows, resolving the menu from getAdapterPosition at tap time so
         * it matches the current list. Choice settings open a confirm-mode SelectDialog with the
         * paired labels and the current value preselected. The index the user confirms is turned
         * back into the raw value at the same index and sent with the menu. Rows without choices
         * either ask for confirmation first, open a screen, or forward null at once.
         */
        @Override
        public void onClick(View v) {
            // menu is final so the dialog callbacks below can capture it. They report the menu
            // that was tapped, even if the list changes before the user confirms.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case SCREEN_POWER_DOWN_TIME:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLCDPower())) {
                        // pre is the preselected index. Example: if the stored value equals
                        // lcdPowerValues[1], the dialog opens with lcdPowerNames[1] marked, and
                        // confirming option 0 sends lcdPowerValues[0]. An unknown stored value
                        // preselects option 0, because findValueIndex falls back to it.
                        int pre = findValueIndex(menuSettings.getLCDPower(), lcdPowerValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_screen_power_down_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(lcdPowerNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The callback index is a position in the label list shown, which
                                // is a valid value index only while both arrays have the same
                                // length.
                                settingListener.onSettingChanged(lcdPowerValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case WIFI_SETTING:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkPwrOnWifi())) {
                        int pre = findValueIndex(menuSettings.getApkPwrOnWifi(), apkPwrOnWifiValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_wifi_setting));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(pwrOnWifiNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(apkPwrOnWifiValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case SET_WIFI_PASSPORT:
                    // The password dialog is built from the last password given to an update
                    // method and from the current device id; its result does not pass through
                    // settingListener.
                    CardvPassportDialog cardvPassportDialog = new CardvPassportDialog(activity, wifiPassport, activity.getCurrentDeviceId());
                    cardvPassportDialog.setTitle(activity.getString(R.string.dc_wifi_passport_title));
                    cardvPassportDialog.show();
                    break;
                case GSENSOR:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getGSensor())) {
                        int pre = findValueIndex(menuSettings.getGSensor(), gsensorValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_gsensor_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(gsensorNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(gsensorValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case VIDEO_QUALITY:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkRecQuality())) {
                        int pre = findValueIndex(menuSettings.getApkRecQuality(), apkVideoQualityValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_video_quality_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(videoQualityNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(apkVideoQualityValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case AUDIO:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetMic())) {
                        int pre = findValueIndex(menuSettings.getApkGetMic(), apkMicValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_audio_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(micNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(apkMicValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case VOLUME:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetVol())) {
                        int pre = findValueIndex(menuSettings.getApkGetVol(), apkVolValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_volume_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(volNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(apkVolValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case VOICE_CONTROL:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetSpeechSens())) {
                        int pre = findValueIndex(menuSettings.getApkGetSpeechSens(), apkSpeechSenserValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_speech_senser_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(speechSenserNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(apkSpeechSenserValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                // Clock sync needs confirmation. Cancel has no handler and simply closes the
                // dialog, while Confirm sends null as the value, since this request carries no
                // choice.
                case SYSTEMTIME:
                    final MessageDialog timeStampDialog = new MessageDialog(activity);
                    timeStampDialog.setDialogTitle(activity.getString(R.string.dc_timeStamp_title));
                    timeStampDialog.setMessage(activity.getString(R.string.dc_timeStamp_msg));
                    timeStampDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    timeStampDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingListener.onSettingChanged(null, menu);
                        }
                    });
                    timeStampDialog.show();
                    break;
                case CAMERA_CALIBRATE:
                    // Calibration and SD status open their own screens directly; the SD screen's
                    // intent is built by the activity's createDeviceIntent rather than as a plain
                    // Intent.
                    CamAngleCheckActivity.start(activity);
                    break;
                case SD_STATUS:
                    Intent sdIntent = activity.createDeviceIntent(DeviceSDCardActivity.class);
                    activity.startActivity(sdIntent);
                    break;
                // Reset asks for confirmation and sends null only when the user confirms.
                case RESET:
                    final MessageDialog messageDialog = new MessageDialog(activity);
                    messageDialog.setMessage(activity.getString(R.string.dc_reset_dialog_title));
                    messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingListener.onSettingChanged(null, menu);
                        }
                    });
                    messageDialog.show();
                    // Keep-screen-on is switched on while the dialog is still open, before the
                    // user has answered.
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                // Collects version data for the about screen. The firmware version is passed only
                // when a firmware date exists, so the two are either both set or both null. hw,
                // apk and paraDate always stay null, and apkBranchId stays -1 unless the settings
                // carry one.
                case ABOUT:
                    final String fw;
                    final String fwDate;
                    String hw = null;
                    String apk = null;
                    String paraDate = null;
                    long apkBranchId = -1;

                    if (menuSettings != null) {
                        // The firmware date is treated as epoch milliseconds and formatted with
                        // the pattern yyyy.MM.dd in the English locale: a four-digit year,
                        // two-digit month and two-digit day separated by dots. The device's
                        // default time zone decides which calendar day is shown.
                        fwDate = menuSettings.getFWversionDate() == null ? null : new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(new Date(menuSettings.getFWversionDate()));
                        fw = menuSettings.getFWversionDate() == null ? null : menuSettings.getFWversion();
                        if (menuSettings.getApkBranchId() != null) {
                            apkBranchId = menuSettings.getApkBranchId();
                        }
                    } else {
                        fw = null;
                        fwDate = null;
                    }

                    AboutActivity.start(activity, new AboutActivity.AboutActIntentData(fw, fwDate,
                            hw, apk, paraDate, DashCamConstants.VersionFlagOneBis,
                            activity.getCurrentDeviceId(),
                            apkBranchId));
                    break;
                // This row forwards at once with a null value, leaving the follow-up to the
                // listener.
                case ADVANCED_SETTING:
                    settingListener.onSettingChanged(null, menu);
                    break;
                case BOOT_MUSIC:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getBootMusic())) {
                        int pre = findValueIndex(menuSettings.getBootMusic(), bootMusicValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_boot_music_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(bootMusicNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(bootMusicValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case PARK_MONITORING:
                case PARK_MONITORING_ACC:
                    // The same dialog serves both park monitoring constants and reports whichever
                    // of the two was tapped.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getParkMonitoring())) {
                        int pre = findValueIndex(menuSettings.getParkMonitoring(), parkMonitoringValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_praking_monitor_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(parkMonitoringNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(parkMonitoringValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getPowerOffDelay())) {
                        // For one plugin, the tap is forwarded with null instead of opening the
                        // choice dialog, so the listener decides how the entry delay is picked.
                        // Other plugins get the usual choice dialog, with its own dialog title.
                        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                            settingListener.onSettingChanged(null, menu);
                        } else {
                            int pre = findValueIndex(menuSettings.getPowerOffDelay(), parkEnterTimeValues);
                            SelectDialog dialog = new SelectDialog(activity);
                            dialog.setTitle(activity.getString(R.string.dc_park_enter_time_dilog_title));
                            dialog.setConfirmMode(true);
                            dialog.setOptionsWithSelected(Arrays.asList(parkEnterTimeNames), pre);
                            dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    settingListener.onSettingChanged(parkEnterTimeValues[position], menu);
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
                case TIME_LAPSE:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getTimelapse())) {
                        int pre = findValueIndex(menuSettings.getTimelapse(), timeLapseValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_time_lapse_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(timeLapseNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(timeLapseValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case RECORD_TIME:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLoopingVideo())) {
                        int pre = findValueIndex(menuSettings.getLoopingVideo(), recordTimeValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_record_time_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(recordTimeNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(recordTimeValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case WDR:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getWDR())) {
                        int pre = findValueIndex(menuSettings.getWDR(), wdrValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_wdr_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(wdrNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(wdrValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case VOICE_LANGUAGE:
                    // The language dialog opens only when there is more than one language to pick
                    // from; with one or none, the tap does nothing.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkLanguage()) && menuSettings.getApkLanguageList() != null && menuSettings.getApkLanguageList().length > 1) {
                        // Preselection falls back to the first language when the current one is
                        // not in the list, matching findValueIndex's fallback for the array-backed
                        // rows.
                        int pre = 0;
                        for (int i = 0; i < menuSettings.getApkLanguageList().length; i++) {
                            if (menuSettings.getApkLanguageList()[i].equals(menuSettings.getApkLanguage())) {
                                pre = i;
                                break;
                            }
                        }
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_voice_language_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(menuSettings.getApkLanguageList()), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The list is read again from menuSettings when the user confirms.
                                // If an update replaced the settings while the dialog was open,
                                // the index is applied to the newer list.
                                settingListener.onSettingChanged(menuSettings.getApkLanguageList()[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                // Formatting is confirmed with a dedicated format button. As with reset, the
                // screen is kept on as soon as the dialog shows.
                case SD_FORMAT:
                    final MessageDialog formatDialog = new MessageDialog(activity);
                    formatDialog.setDialogTitle(activity.getString(R.string.dc_execution_formatting));
                    formatDialog.setMessage(activity.getString(R.string.dc_sd_format_alert));
                    formatDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    formatDialog.setRightButton(activity.getString(R.string.dc_format), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingListener.onSettingChanged(null, menu);
                        }
                    });
                    formatDialog.show();
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                case LOGO_WATER_MARK:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkTimeStampEn())) {
                        int pre = findValueIndex(menuSettings.getApkTimeStampEn(), logoWaterMarkValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_logo_water_mark_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(logoWaterMarkNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(logoWaterMarkValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                case VIDEO_SETTING:
                    settingListener.onSettingChanged(null, menu);
                    break;
                // Speed watermark, like video setting above, forwards null at once; its stored
                // value is shown in the row but is not offered in a dialog here.
                case SPEED_WATERMARK:
                    settingListener.onSettingChanged(null, menu);
                    break;
                // ADAS forwards only when the device has reported an ADAS value, matching the row,
                // which is tappable only in that case.
                case ADAS:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        settingListener.onSettingChanged(null, menu);
                    }
                    break;
                // This case has no guard of its own. It relies on the row being tappable only when
                // settings exist and the date-time format is non-empty, as set in bindItem.
                case DATEFORMAT:
                    SelectDialog dateFormatDialog = new SelectDialog(activity);
                    dateFormatDialog.setTitle(activity.getString(R.string.dc_date_format_unit));
                    dateFormatDialog.setConfirmMode(true);
                    dateFormatDialog.setOptionsWithSelected(Arrays.asList(dateFormatNames), findValueIndex(menuSettings.getDateTimeFormat(), dateFormatValues));
                    dateFormatDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            settingListener.onSettingChanged(dateFormatValues[position], menu);
                        }
                    });
                    dateFormatDialog.show();
                    break;
                case P1N:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getP1N())) {
                        int pre = findValueIndex(menuSettings.getP1N(), p1nHzValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_p1n_hz_select_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(p1nHzNames), pre);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                settingListener.onSettingChanged(p1nHzValues[position], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                // Wheel path entry forwards null, like the other navigation rows.
                case WHEELPATH_ENTRANCE:
                    settingListener.onSettingChanged(null, menu);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Single callback for every change request from the list. value is the raw device string at
     * the chosen index, a language entry, or null for rows that only ask for an action or
     * navigation; menu says which row asked.
     */
    public interface OnSettingChangeListener {
        void onSettingChanged(String value, SettingMenu menu);
    }
}

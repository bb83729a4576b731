/*
 * Shows one device setting as a list of options, with an optional header or title row above and an
 * optional footer of notes below. The kind of setting comes from the presenter's data type. In
 * setupList that value picks the title, explanation, icon and footer text, and the header, menu
 * and footer adapters are joined into one ConcatAdapter. onCreate must read the bottom-stack flag
 * first, then build the views, then create the presenter, because later steps use each of these.
 * Lifecycle, back and activity-result events are passed on to the presenter. In bottom-stack mode
 * on a VersionFlagTwoBis connection, a BLE state listener closes the screen when the connection
 * state becomes 0.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionStateListener;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.flutter.helper.SettingEntryHelper;
import com.mibetro.dashcam.manager.AlbumHeartbeatManager;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.gyf.immersionbar.ImmersionBar;

/**************************
 * 用于各种设置界面显示
 * 轻量版Activity无预览区域
 **************************/
public class CommonRedesignSettingActivity extends BleSettingActivity {
    /**
     * Both help views start out unconfigured. Only refreshAdasSetting, refreshCloudDogSetting and
     * the helpText step at the end of setupList make the help row visible and give it text and a
     * click action.
     */
    public TextView helpInfoView;
    public View helpView;
    public RecyclerView recyclerView;
    /**
     * Intent extra read in onCreate. It picks between the bottom-stack flow (onPrepare,
     * onDataLoaded, cancelPending) and the normal refresh flow.
     */
    public static final String BOTTOM_STACK_KEY = "is_bottom_stack";
    /**
     * Null means no icon: HeaderAdapter then leaves its image unchanged, and setupList adds a
     * header only if explain is non-empty.
     */
    @DrawableRes
    private Integer iconRes;
    private String explain;
    private String title;
    private String helpText;

    /**
     * Created in setupList. Every lifecycle callback after onCreate uses it, so it must exist
     * before initDeviceState, onResume or onActivityResult run.
     */
    private BaseSettingPresenter presenter;

    /**
     * Stays null until some text is appended. At the end of setupList, a null builder means no
     * FooterAdapter is added at all.
     */
    private SpannableStringBuilder bottomText;
    private View.OnClickListener helpClickListener;

    private HeaderAdapter headerAdapter;
    private FooterAdapter footerAdapter;
    /**
     * Set only when initViews registers the BLE listener, which is why onDestroy checks it for
     * null before removing the listener.
     */
    private BleDeviceModel bleManager;

    /**
     * Set in initDeviceState from SettingEntryHelper.takeNavigated() for connections other than
     * VersionFlagTwoBis. onDestroy stops the setting heartbeat at most once when it is true.
     */
    private boolean shouldReleaseDevice = false;
    // 底部压栈显示
    private boolean bottomStack = false;

    /**
     * Kept in a field so that onDestroy can remove the same listener instance that initViews
     * added.
     */
    private final ConnectionStateListener stateListener = (state) -> onBleStateChanged(state);

    public CommonRedesignSettingActivity() {
    }

    /**
     * When the device supports the Flutter setting page and the data type is 0, that page opens
     * instead of this activity, with a flag telling whether the connection type is
     * VersionFlagTwoBis. Otherwise this activity starts for result with request code 1, carrying
     * deviceId, data_type, con_type and the bottom-stack flag.
     */
    public static void launch(ComRdnIntentData comRdnIntentData) {
        if (DashCamUtils.supportsFlutterSetting(comRdnIntentData.getmDeviceId()) && comRdnIntentData.getDataType() == 0) {
            DashCamUtils.openCommonSettingPage(comRdnIntentData.getmDeviceId(), comRdnIntentData.getConType() == DashCamConstants.VersionFlagTwoBis, comRdnIntentData.isBottomStack());
        } else {
            Activity activity = comRdnIntentData.getActivity();
            Intent intent = new Intent(activity, CommonRedesignSettingActivity.class);
            putIntentExtras(comRdnIntentData, intent);
            intent.putExtra("deviceId", comRdnIntentData.getmDeviceId());
            intent.putExtra("data_type", comRdnIntentData.getDataType());
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * The presenter's createIntent builds the base intent for the data type. Only the bottom-stack
     * flag and con_type are added here before the activity starts with request code 1.
     */
    public static void launchWithPresenter(ComRdnIntentData comRdnIntentData) {
        Intent intent = comRdnIntentData.getPresenter().createIntent(CommonRedesignSettingActivity.class, comRdnIntentData.getDataType());
        putIntentExtras(comRdnIntentData, intent);
        comRdnIntentData.getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Lines are separated by one newline. For example, appending "A" to an empty builder gives
     * "A", and then appending "B" gives "A\nB". Appending "" to an empty builder adds nothing but
     * still creates the builder.
     */
    private void appendBottomText(String appendString) {
        checkBottomText();
        if (bottomText.length() > 0) {
            bottomText.append("\n");
        }
        bottomText.append(new SpannableString(appendString));
    }

    /**
     * Colored notes are separated by a blank line ("A" then "B" gives "A\n\nB"). The color span
     * covers the whole appended string. SPAN_EXCLUSIVE_EXCLUSIVE stops the color from spreading to
     * text appended later.
     */
    private void appendColoredBottomText(String appendString, @ColorInt int color) {
        checkBottomText();
        if (bottomText.length() > 0) {
            bottomText.append("\n\n");
        }
        SpannableString coloredString = new SpannableString(appendString);
        coloredString.setSpan(new ForegroundColorSpan(color), 0, coloredString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomText.append(coloredString);
    }

    /**
     * Creates the builder on first use, so both append methods can run on a null field.
     */
    private void checkBottomText() {
        if (bottomText == null) {
            bottomText = new SpannableStringBuilder();
        }
    }

    private static void putIntentExtras(ComRdnIntentData comRdnIntentData, Intent intent) {
        intent.putExtra(BOTTOM_STACK_KEY, comRdnIntentData.isBottomStack());
        intent.putExtra("con_type", comRdnIntentData.getConType());
    }

    /**
     * Starts the Wi-Fi connect screen in mode 3 with this device's type name, id and second SSID,
     * and an empty extras bundle. It cancels pending presenter work before finish() so that
     * nothing outstanding runs against this closed screen.
     */
    private void openWifiConnect() {
        Bundle info = new Bundle();
        WifiConnectActivity.startConnectWithMode(this, 3, getDeviceTypeName(), deviceId, info, getSsid2());
        presenter.cancelPending();
        finish();
    }

    /**
     * A single row that shows only the explanation text, with no icon. setupList uses it in place
     * of HeaderAdapter only for data type 115.
     */
    class TitleAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SimpleViewHolder(LayoutInflater.from(CommonRedesignSettingActivity.this).inflate(R.layout.include_setting_title, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {

            TextView textView = holder.itemView.findViewById(R.id.setting_title_tv);
            // A null explanation becomes an empty string, so a recycled view never keeps old text.
            String text = explain != null ? explain : "";
            textView.setText(text);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * A single row with the explanation and the icon. The icon is set only when iconRes is
     * non-null, so the image in the layout is left as it is otherwise.
     */
    class HeaderAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SimpleViewHolder(LayoutInflater.from(CommonRedesignSettingActivity.this).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {

            TextView textView = holder.itemView.findViewById(R.id.setting_top_tv);
            ImageView settingIv = holder.itemView.findViewById(R.id.setting_top_iv);
            if (explain != null) {
                textView.setText(explain);
            } else {
                textView.setText("");
            }
            if (iconRes != null) {
                settingIv.setImageResource(iconRes);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * A single row that shows the shared bottomText. The refresh methods call notifyDataSetChanged
     * on it after they rebuild that text.
     */
    class FooterAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SimpleViewHolder(LayoutInflater.from(CommonRedesignSettingActivity.this).inflate(R.layout.include_setting_foot, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
            TextView bottomTv = holder.itemView.findViewById(R.id.include_bottom_tv);
            if (bottomText != null) {
                bottomTv.setText(bottomText);
            } else {
                bottomTv.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        // the text length serves as view type so a changed footer text is rebound
        @Override
        public int getItemViewType(int position) {
            // A null or empty builder gives view type 0, the same as the default.
            if (bottomText != null) {
                return bottomText.length();
            }
            return super.getItemViewType(position);
        }
    }

    /**
     * A plain holder. Each adapter looks up its own views in onBindViewHolder.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    //<editor-fold desc="lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews and setupList, because both branch on it: the Wi-Fi row, the
        // SettingMenuAdapter mode and the presenter calls.
        bottomStack = getIntent().getBooleanExtra(BOTTOM_STACK_KEY, false);

        ImmersionBar.with(this)
                .statusBarColor(R.color.dc_bg_color_f7f7f7)
                .navigationBarColor(R.color.dc_bg_color_f7f7f7)
                .init();

        // Uses the same background color as the status and navigation bars set just above.
        setRecordState(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        initViews();
        setupList();
        initDeviceState();
    }

    /**
     * Views must exist before setupList, because setupList can call refreshCloudDogSetting or
     * refreshAdasSetting, which change helpView and helpInfoView.
     */
    void initViews() {
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_setting));
        helpView = findViewById(R.id.help);
        helpInfoView = findViewById(R.id.help_info);
        recyclerView = findViewById(R.id.list);
        // The Wi-Fi connect row and the BLE state listener apply only to a VersionFlagTwoBis
        // connection in bottom-stack mode.
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            if (bottomStack) {
                View connectWifiLl = findViewById(R.id.connect_wifi_ll);
                connectWifiLl.setVisibility(View.VISIBLE);
                connectWifiLl.setOnClickListener(this::onConnectWifiClick);
                bleManager = BleDeviceManager.getInstance().getDeviceModel(deviceId);
                bleManager.addListener(stateListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result first. Request code 3 is what onCloudDogClick passes to
        // the agreement screen, so coming back from there rebuilds the cloud-dog help text.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 || requestCode == 3) {
            refreshCloudDogSetting();
        }
    }

    private void initDeviceState() {
        // The shared keys on MainActivity are filled only if no connect key is stored yet. A BLE
        // device supplies only the Wi-Fi public key. Any other device supplies the connect key and
        // clears the public key.
        if (TextUtils.isEmpty(MainActivity.connectKey)) {
            if (getDashCam().supportBLE()) {
                MainActivity.wifiPublicKey = getDevice().getWifiPublicKey();
            } else {
                MainActivity.connectKey = getDevice().getConnectKey();
                MainActivity.wifiPublicKey = null;
            }
        }
        MainActivity.concurrentHttpEnabled = getDashCam().supportConcurrentHttp();
        // In bottom-stack mode the presenter is told its data is loaded here. onResume then calls
        // onPrepare instead of onRefresh.
        if (bottomStack) {
            presenter.onDataLoaded();
        }
        // takeNavigated is read only for connections other than VersionFlagTwoBis, and its result
        // decides whether onDestroy stops the setting heartbeat.
        if (connectionType != DashCamConstants.VersionFlagTwoBis) {
            shouldReleaseDevice = SettingEntryHelper.takeNavigated();
        }
    }

    private void onConnectWifiClick(View view){
        // Rapid repeat taps are ignored, so the Wi-Fi screen is not started twice.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        openWifiConnect();
    }

    // 配合压栈适用
    @Override
    public void onBackPressedSupport() {
        // Refresh runs on every back press. Pending presenter work is cancelled only in
        // bottom-stack mode, before the screen is popped.
        presenter.refresh();
        if (bottomStack) {
            presenter.cancelPending();
        }
        super.onBackPressedSupport();
    }

    private void onBleStateChanged(int state) {
        // State 0 closes the screen. No other state is acted on here.
        if (state == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that initViews registered, so the device model no longer calls a
        // destroyed activity.
        if (bleManager != null) {
            bleManager.removeListener(stateListener);
        }
        if(connectionType != DashCamConstants.VersionFlagTwoBis){
            if(shouldReleaseDevice){
                AlbumHeartbeatManager.getSharedInstance().stopSettingHeartbeat(getDevice());
                // Reset after stopping, so that a second call would not stop the heartbeat again.
                shouldReleaseDevice = false;
            }
        }
        // Released last, after the listener and the heartbeat are handled.
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bottomStack) {
            presenter.onPrepare();
        } else {
            presenter.onRefresh();
        }
    }


    //</editor-fold>

    /**
     * adas
     */
    public void refreshAdasSetting() {
        // Applies only to data type 114. setupList calls this before footerAdapter exists, which
        // is why each notify is guarded by a null check.
        if (presenter.getDataType() == 114) {
            helpView.setVisibility(View.VISIBLE);

            helpInfoView.setTextSize(14);
            helpInfoView.setTextColor(getResources().getColor(R.color.colorAccent));
            helpInfoView.setText(R.string.dc_setting_adas_explain3);
            helpView.setOnClickListener(this::onAdasHelpClick);
            // When ADAS holds its first value, the footer is emptied (appending "" to a cleared
            // builder leaves it empty). Otherwise it gets the colored RS-button note, if the
            // camera supports that button.
            if (presenter.isFirstValue(SettingMenu.ADAS)) {
                bottomText.clear();
                appendBottomText("");
                if (footerAdapter != null) {
                    footerAdapter.notifyDataSetChanged();
                }
            } else {
                bottomText.clear();
                if (getDashCam().supportRsButton()) {
                    appendColoredBottomText(getString(R.string.dc_setting_adas_switch_off_explain2_new), getResources().getColor(R.color.colorAccent));
                }
                if (footerAdapter != null) {
                    footerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void onAdasHelpClick(View v) {
        SettingCommonHelperActivity.start(CommonRedesignSettingActivity.this, getCurrentDeviceId(), HelperModel.GUIDE_ADAS);
    }

    /**
     * cloud electronic dog
     */
    public void refreshCloudDogSetting() {
        // Applies only to data type 113. It runs once from setupList and again after a result with
        // request code 2 or 3.
        if (presenter.getDataType() == 113) {
            if (presenter.isFirstValue(SettingMenu.CLOUD_ELECTRONIC_DOG)) {
                String addInfo = getString(R.string.dc_setting_cloud_electronic_dog_had_joined_status);
                String notJoinInfo = getString(R.string.dc_setting_cloud_electronic_dog_not_join_status);
                String link = getString(R.string.dc_setting_cloud_electronic_dog_agreement);
                String addInfoText;
                // The status text depends on whether the presenter reports support. The agreement
                // link is always appended after it.
                if (presenter.isSupported()) {
                    addInfoText = addInfo + link;
                } else {
                    addInfoText = notJoinInfo + link;
                }
                // The color span covers the link text only. For example, a 10-character status
                // followed by a 9-character link gives start 10 and end 19.
                int start = addInfoText.indexOf(link);
                int end = start + link.length();
                SpannableString spannableString = new SpannableString(addInfoText);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helpView.setVisibility(View.VISIBLE);
                helpInfoView.setText(spannableString);
                helpView.setOnClickListener(this::onCloudDogClick);
            } else {
                // When the first value is not set, the help row is hidden and its earlier text and
                // click action stay unused.
                helpView.setVisibility(View.GONE);
            }
        }
    }

    private void onCloudDogClick(View v) {
        // Passes request code 3 and the current support state, so onActivityResult can rebuild
        // this help text when the agreement screen returns.
        SetCloudDogAgreementAct.startWithAnimation(CommonRedesignSettingActivity.this, getCurrentDeviceId(), presenter.isSupported(), 3, connectionType);
    }

    /**
     * voice set
     */
    public void refreshVoiceSetting() {
        // Replaces the whole footer with the camera's current voice string. bottomText must
        // already exist, as it does for data type 112, where setupList adds the same string.
        bottomText.clear();
        appendBottomText(getDashCam().getVoiceString("VoiceSetModule"));
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the presenter, fills in the per-type texts, then builds the adapter chain.
     * getDataType is called only after the presenter exists.
     */
    void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size is allowed because content changes come through adapter notifications, not
        // through resizing the list itself.
        recyclerView.setHasFixedSize(true);
        // Bottom-stack mode is passed to the menu adapter so its rows can follow the same flow as
        // the presenter.
        SettingMenuAdapter menuAdapter = new SettingMenuAdapter(this, bottomStack);
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            // VersionFlagTwoBis connections use the non-impl DeviceSettingPresenter. Other
            // connections use HisiSettingPresenter when the plugin's model category is 1, and the
            // impl DeviceSettingPresenter otherwise.
            presenter = new com.mibetro.dashcam.ui.presenter.DeviceSettingPresenter(this, menuAdapter);
        } else {
            if(DashCamUtils.getModelCategory(getPluginName()) == 1){
                presenter = new HisiSettingPresenter(this, menuAdapter);
            } else {
                presenter = new DeviceSettingPresenter(this, menuAdapter);
            }
        }

        TitleAdapter titleAdapter = null;
        switch (presenter.getDataType()) {
            case 100:
            case 101:
                // 100 and 101 share the icon and explanation and differ only in title and footer
                // text.
                if (presenter.getDataType() == 100) {
                    title = getString(R.string.dc_wdr_title);
                } else {
                    title = getString(R.string.dc_hdr_title);
                }
                explain = getString(R.string.dc_setting_hdr_explain);
                iconRes = R.mipmap.dc_ic_setting_hdr;
                if (presenter.getDataType() == 100) {
                    appendBottomText(getString(R.string.dc_setting_wdr_explain2));
                } else {
                    appendBottomText(getString(R.string.dc_setting_hdr_explain2));
                }
                break;
            case 102:
                title = getString(R.string.speed_water_mark_settings_dr1500);
                explain = getString(R.string.dc_setting_speed_watermark_explain);
                iconRes = R.mipmap.dc_ic_speed_watermark;
                appendBottomText(getString(R.string.dc_setting_speed_watermark_explain2));
                break;
            case 103:
                title = getString(R.string.video_frame_rate_dr0016);
                explain = getString(R.string.dc_setting_p1n_explain);
                iconRes = R.mipmap.dc_ic_p1n;
                appendBottomText(getString(R.string.dc_setting_p1n_explain2));
                break;
            case 104:
                title = getString(R.string.dc_time_lapse_title);
                explain = getString(R.string.dc_setting_time_lapse_explain);
                iconRes = R.mipmap.dc_ic_time_lapse;
                appendBottomText(getString(R.string.dc_setting_time_lapse_explain2));
                break;
            case 105:
                title = getString(R.string.dc_gsensor_title);
                explain = getString(R.string.dc_setting_gsensor_explain);
                iconRes = R.mipmap.dc_ic_setting_gsensor;
                appendBottomText(getString(R.string.dc_setting_gsensor_explain2));
                break;
            case 106:
                title = getString(R.string.dc_setting_volume_title);
                explain = getString(R.string.dc_setting_volume_explain);
                iconRes = R.mipmap.dc_ic_turnonoff_tip;
                appendBottomText(getString(R.string.dc_setting_volume_explain2));
                break;
            case 107:
                title = getString(R.string.dc_audio_title_fromdr1500);
                explain = getString(R.string.dc_setting_record_explain1);
                iconRes = R.mipmap.dc_ic_record;
                appendBottomText(getString(R.string.dc_setting_record_explain2));
                break;
            case 108:
                title = getString(R.string.dc_screen_power_down_title);
                explain = getString(R.string.dc_screen_power_down_time_desc);
                iconRes = R.mipmap.dc_ic_screen_power;
                // Cases that append no footer text, such as this one, leave bottomText null, so
                // the list gets no footer row.
                break;
            case 109:
                title = getString(R.string.dc_park_enter_time_title);
                explain = getString(R.string.park_monitor_entertime_explain);
                iconRes = R.mipmap.dc_ic_park_enter_time;
                // Three colored notes, separated by blank lines, fill the footer for this type.
                appendColoredBottomText(getString(R.string.dc_setting_this_setting_is_only_applicable_to_regular_electric_cars),
                        getResources().getColor(R.color.colorAccent));
                appendColoredBottomText(getString(R.string.dc_setting_after_the_recorder_is_turned_off),
                        getResources().getColor(R.color.colorAccent));
                appendColoredBottomText(getString(R.string.dc_setting_this_setting_does_not_take_effect_when_the_70mai_parking_monitoring),
                        getResources().getColor(R.color.colorAccent));
                break;
            case 110:
                title = getString(R.string.dc_praking_monitor_title);
                explain = getString(R.string.dc_setting_park_monitor_explain);
                iconRes = R.mipmap.dc_ic_setting_park_monotoring;
                break;
            case 111:
                title = getString(R.string.dc_70mai_device1500_guide_videocode_title);
                explain = getString(R.string.dc_same_video_code_explain);
                iconRes = R.mipmap.dc_ic_setting_video_code;
                appendBottomText(getString(R.string.dc_setting_video_code_explain2_have_screen));
                break;
            case 112:
                title = getString(R.string.dc_speech_senser_title);
                explain = getString(R.string.dc_setting_voice_control_explain1);
                iconRes = R.mipmap.dc_ic_voice_control;
                appendBottomText(getDashCam().getVoiceString("VoiceSetModule"));
                break;
            case 113:
                title = getString(R.string.dc_setting_cloud_electronic_dog_title);
                explain = getString(R.string.dc_setting_cloud_electronic_dog_explain);
                iconRes = R.mipmap.dc_ic_electronic_dog;
                // Called after help views and the presenter exist. footerAdapter is still null
                // here, and this method does not use it.
                refreshCloudDogSetting();
                break;
            case 114:
                title = getString(R.string.dc_setting_adas_title);
                explain = getString(R.string.dc_setting_adas_explain);
                iconRes = R.mipmap.dc_ic_setting_adas;
                // Creates an empty footer builder, so a FooterAdapter is added and
                // refreshAdasSetting has a builder to clear.
                appendBottomText("");
                refreshAdasSetting();
                break;
            case 115:
                title = getString(R.string.dc_adas_alert);
                explain = getString(R.string.dc_setting_adas_alert_explain);
                // This type shows only text, so TitleAdapter is used and no icon is set.
                iconRes = null;
                titleAdapter = new TitleAdapter();
                break;
            case 116:
                title = getString(R.string.dc_setting_system_time);
                explain = getString(R.string.dc_setting_system_time_explain);
                iconRes = R.mipmap.dc_ic_setting_system_time;
                break;
            case 117:
                title = getString(R.string.dc_new_wifi_setting);
                String ssid = getDevice().getSsid();
                // Quote characters are stripped from the SSID, so "\"Cam\"" becomes Cam. A null
                // SSID gives an empty explanation, but the icon still brings in the header.
                explain = ssid != null ? getString(R.string.dc_setting_wifi_name, ssid.replace("\"", "")) : "";
                iconRes = R.mipmap.dc_ic_setting_wifi;
                break;
            case 118:
                title = getString(R.string.dc_setting_sync_wheelpath_title);
                explain = getString(R.string.dc_setting_sync_wheelpath_name);
                iconRes = R.mipmap.dc_ic_sync_wheelpath;
                // Each condition that holds adds its own colored note. When neither holds,
                // bottomText stays null and there is no footer.
                if (getDashCam().support4G(getChannel()) && !DashCamUtils.isGeneralDeviceType()) {
                    appendColoredBottomText(getString(R.string.dc_setting_sync_wheelpath_tip), getResources().getColor(R.color.colorAccent));
                }
                //外接gps提示
                if (getDashCam().supportExternalGps()) {
                    appendColoredBottomText(getString(R.string.dc_not_install_external_gps_tips), getResources().getColor(R.color.colorAccent));
                }
                break;
            case 119:
            case 127:
                title = getString(R.string.dc_screen_standby_mode_title);
                explain = getString(R.string.dc_screen_standby_mode_desc);
                iconRes = R.mipmap.dc_ic_screen_power;
                appendBottomText(getString(R.string.dc_screen_standby_mode_explain));
                break;
            case 120:
                title = getString(R.string.dc_turn_on_off_alert_title);
                explain = getString(R.string.dc_turn_on_off_alert_desc);
                iconRes = R.mipmap.dc_ic_turnonoff_tip;
                break;
            case 121:
                title = getString(R.string.dc_event_detection);
                explain = getString(R.string.dc_event_detect_explain);
                iconRes = R.mipmap.dc_ic_event_detect;
                break;
            case 122:
                title = getString(R.string.dc_monitor_light);
                explain = getString(R.string.dc_monitor_explain);
                iconRes = R.mipmap.dc_ic_monitor_light;
                appendBottomText(getString(R.string.dc_monitor_explain2));
                break;
            case 123:
                title = getString(R.string.dc_detect_crash_title);
                explain = getString(R.string.dc_dr2200_parkmonitor_explain);
                // Type2 value 47 picks the first explanation string. Any other value picks the
                // have-screen variant.
                if (getType2() == 47) {
                    explain = getString(R.string.dc_dr2200_parkmonitor_explain);
                } else {
                    explain = getString(R.string.dc_parkmonitor_explain2_have_screen);
                }
                iconRes = R.mipmap.dc_ic_set_detect_crash;
                appendBottomText(getString(R.string.dc_dr2200_parkmonitor_bottom));
                break;
            case 124:
                title = getString(R.string.dc_set_battery_pro_title);
                explain = getString(R.string.dc_set_battery_pro_explain);
                iconRes = R.mipmap.ic_set_battery;
                appendBottomText(getString(R.string.dc_set_battery_pro_explain2));
                break;
            case 125:
                title = getString(R.string.dc_boot_up_allow_p2p);
                explain = getString(R.string.dc_boot_up_allow_p2p_tip);
                iconRes = R.mipmap.dc_ic_allow_p2p;
                appendBottomText(getString(R.string.dc_boot_up_allow_p2p_explain));
                break;
            case 126:
                title = getString(R.string.dc_set_battery_pro_title);
                explain = getString(R.string.dc_set_battery_pro_explain);
                iconRes = R.mipmap.ic_set_battery;
                appendBottomText(getString(R.string.dc_set_battery_pro_explain_nine));
                break;
            case 128:
                title = getString(R.string.dc_video_resolution_dr1500_title);
                explain = getString(R.string.dc_select_the_camera_resolution);
                iconRes = R.mipmap.ic_select_the_camera_resolution;
                break;
            case 129:
                title = getString(R.string.dc_picture_mode);
                explain = getString(R.string.dc_after_this_function_is_enabled_multiple_real_time_screens_can_be_displayed);
                iconRes = R.mipmap.ic_picture_mode;
                break;
            case 130:
                title = getString(R.string.dc_irled_mode);
                explain = getString(R.string.dc_when_the_light_is_poor);
                iconRes = R.mipmap.ic_irled_mode;
                break;
            case 131:
                title = getString(R.string.dc_picture_quality);
                explain = getString(R.string.dc_higher_quality_image_output);
                iconRes = R.mipmap.ic_picture_quality;
                break;
            // Unknown types set nothing, so there is no header, no footer and no title change; the
            // generic setting title from initViews stays.
            default:
        }

        ConcatAdapter concatAdapter = new ConcatAdapter();
        // A header row is added only when there is text or an icon to show. Its position comes
        // before the menu rows.
        if (!TextUtils.isEmpty(explain) || iconRes != null) {
            if (titleAdapter != null) {
                concatAdapter.addAdapter(titleAdapter);
            } else {
                concatAdapter.addAdapter(new HeaderAdapter());
            }
        }
        concatAdapter.addAdapter(menuAdapter);
        // Adding the footer last keeps it below the menu items. It depends only on whether any
        // case or refresh created bottomText.
        if (bottomText != null) {
            footerAdapter = new FooterAdapter();
            concatAdapter.addAdapter(footerAdapter);
        }
        recyclerView.setAdapter(concatAdapter);

        // Replaces the generic setting title set in initViews only when a case chose a title.
        if (title != null) {
            setTitle(title);
        }

        if (helpText != null) {
            helpView.setVisibility(View.VISIBLE);
            helpInfoView.setText(helpText);
            if (helpClickListener != null) {
                helpView.setOnClickListener(helpClickListener);
            }
        }
    }
}

/*
 * Shows and edits which camera videos a device uploads for crash and detection events. Two sources
 * drive the screen. switchSettings, parsed from the fragment arguments, decides which rows and
 * sub-options are shown, while a DeviceSwitch from the server decides which switches are on.
 * lazyInit renders an all-off state and then fetches the server state. Each tap builds a complete
 * new DeviceSwitch from the current switch states with one of them flipped, sends it, and
 * re-renders only after the server accepts it. Between renders, the selected flag of each switch
 * ImageView is the only record of its on/off state.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceSwitchService;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceSwitchUpdateService;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.DeviceSwitch.SwitchDetail;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;

public class AlarmSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the device module. It is read with a -1 default and passed together with
     * cameraId to the DashCam registry lookup.
     */
    public static final String KEY_PARAM_DEVICE_MODULE = "key_param_device_module";

    private String deviceId;
    private long cameraId;
    private int deviceModule;

    /**
     * Event configuration parsed from the JSON in the second argument. When it is null, only the
     * crash master switch is shown and saveSwitches never calls setDetails on the request.
     */
    private DeviceSwitch switchSettings;
    private BaseProjectActivity activity;

    private View rootView;
    private TextView crashTitle;
    private View crashGroupView;

    /**
     * Last switch state the server accepted; it is written only in the success callback of
     * saveSwitches.
     */
    private DeviceSwitch deviceSwitch;

    /**
     * Looked up in initViews; a null result or one without inside-camera support selects the
     * extended-camera wording for the labels.
     */
    private DashCam dashCam;

    /**
     * Master crash upload switch; its selected flag means on, and it gates the internal and
     * backend crash switches.
     */
    private ImageView crashVideoSwitch;

    private ImageView crashInternalSwitch;
    private ImageView crashBackendSwitch;
    private View crashInternalName;
    private TextView crashBackendName;

    private View detectionGroupView;
    private TextView detectionUploadTip;

    private View detectionTitleView;
    /**
     * Master detection upload switch, which gates the back-camera and inner switches in the same
     * way.
     */
    private ImageView detectionSwitch;
    private ImageView detectionBackCameraSwitch;
    private ImageView detectionInnerSwitch;

    private TextView detectionBackCameraTitle;
    private TextView detectionInnerTitle;
    private Group backCameraGroup;
    private Group innerCameraGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(requireActivity() instanceof BaseProjectActivity)) {
            return;
        }
        // Kept for setTitle and setTitleBarColors in createView.
        activity = (BaseProjectActivity) requireActivity();
        if (getArguments() != null) {
            deviceId = getArguments().getString("key_param1");
            String switchStr = getArguments().getString("key_param2");
            if (!TextUtils.isEmpty(switchStr)) {
                // A missing or empty string leaves switchSettings null, which moves renderSwitches
                // and saveSwitches to their reduced behaviour.
                switchSettings = JsonUtils.fromString(switchStr, DeviceSwitch.class);
            }
            // Defaults to -1 and is later cast to int for the registry lookup.
            cameraId = getArguments().getLong("key_param3", -1);
            deviceModule = getArguments().getInt(KEY_PARAM_DEVICE_MODULE, -1);
        }
        // Both the fetch and the update request are keyed by deviceId, so without it the hosting
        // activity is finished.
        if (deviceId == null) {
            requireActivity().finish();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so inflate returns the container itself, and initViews searches
        // the views inside it.
        View view = inflater.inflate(com.mibetro.dashcam.R.layout.dc_fragment_alarm_setting,
                container, true);
        activity.setTitle(getString(com.mibetro.dashcam.R.string.dc_alarm_video_upload_setting));

        int statusBarColor = ContextCompat.getColor(requireActivity(), com.mibetro.dashcam.R.color.dc_bg_color_f7f7f7);
        activity.setTitleBarColors(statusBarColor);
        initViews(view);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        //先按无开关数据渲染
        renderSwitches(null);
        //从服务端拉取上传开关状态
        fetchDeviceSwitch();
    }

    private void initViews(View view) {
        rootView = view.findViewById(com.mibetro.dashcam.R.id.rootView);
        crashTitle = view.findViewById(com.mibetro.dashcam.R.id.setting_crash_title);
        crashGroupView = view.findViewById(com.mibetro.dashcam.R.id.setting_crash);
        crashVideoSwitch = view.findViewById(com.mibetro.dashcam.R.id.setting_crash_1_switch);

        crashInternalName = view.findViewById(com.mibetro.dashcam.R.id.setting_crash_2_name);
        crashInternalSwitch = view.findViewById(com.mibetro.dashcam.R.id.setting_crash_2_switch);

        crashBackendName = view.findViewById(com.mibetro.dashcam.R.id.setting_crash_3_name);
        crashBackendSwitch = view.findViewById(com.mibetro.dashcam.R.id.setting_crash_3_switch);

        detectionGroupView = view.findViewById(com.mibetro.dashcam.R.id.setting_detection);
        detectionUploadTip = view.findViewById(com.mibetro.dashcam.R.id.detection_upload_tip);

        detectionTitleView = view.findViewById(com.mibetro.dashcam.R.id.setting_detection_title);
        detectionSwitch = view.findViewById(com.mibetro.dashcam.R.id.setting_detection_switch);
        detectionBackCameraSwitch = view.findViewById(com.mibetro.dashcam.R.id.setting_back_camera_switch);
        detectionInnerSwitch = view.findViewById(com.mibetro.dashcam.R.id.setting_detection_inner_switch);

        detectionInnerTitle = view.findViewById(com.mibetro.dashcam.R.id.setting_detection_inner);
        detectionBackCameraTitle = view.findViewById(com.mibetro.dashcam.R.id.setting_detection_back_camera_title);
        backCameraGroup = view.findViewById(com.mibetro.dashcam.R.id.groupDetectionExtCamera);
        innerCameraGroup = view.findViewById(com.mibetro.dashcam.R.id.groupDetectionInnerCamera);

        crashVideoSwitch.setOnClickListener(this);
        crashInternalSwitch.setOnClickListener(this);
        crashBackendSwitch.setOnClickListener(this);
        detectionSwitch.setOnClickListener(this);
        detectionBackCameraSwitch.setOnClickListener(this);
        detectionInnerSwitch.setOnClickListener(this);
        // The cast truncates the long cameraId to int; the lookup pairs it with deviceModule.
        dashCam = DashCamRegistry.getInstance(activity).findByTypeAndModule((int)cameraId, deviceModule);
        // Without a matching DashCam, or without inside-camera support, the backend crash label,
        // the detection back-camera title and the detection tip use the extended-camera texts;
        // otherwise they use the back-camera texts.
        if (dashCam == null || !dashCam.supportInsideCamera()) {
            crashBackendName.setText(getString(com.mibetro.dashcam.R.string.dc_allow_video_upload_by_extended_camera));
            detectionBackCameraTitle.setText(getString(com.mibetro.dashcam.R.string.dc_allow_video_upload_by_extended_camera));
            detectionUploadTip.setText(getString(com.mibetro.dashcam.R.string.dc_video_upload_tip_in_activity_detection));
        } else {
            crashBackendName.setText(getString(com.mibetro.dashcam.R.string.dc_allow_video_upload_by_back_camera));
            detectionBackCameraTitle.setText(getString(com.mibetro.dashcam.R.string.dc_allow_video_upload_by_back_camera));
            detectionUploadTip.setText(com.mibetro.dashcam.R.string.dc_video_upload_tip_in_activity_detection_2);
        }
    }

    @Override
    public void onClick(View v) {
        // Reads all six switch states from their selected flags, flips only the tapped one and
        // sends the full set. No view is changed here, so a failed save leaves the previous state
        // on screen.
        boolean vedioUploadStatus = crashVideoSwitch.isSelected();
        boolean internalCrash = crashInternalSwitch.isSelected();
        boolean backendCrash = crashBackendSwitch.isSelected();
        boolean vedioDetectionUploadStatus = detectionSwitch.isSelected();
        boolean backDetectionUpload = detectionBackCameraSwitch.isSelected();
        boolean innerDetectionUpload = detectionInnerSwitch.isSelected();

        if (v.getId() == com.mibetro.dashcam.R.id.setting_crash_1_switch) {
            vedioUploadStatus = !vedioUploadStatus;
        } else if (v.getId() == com.mibetro.dashcam.R.id.setting_crash_2_switch) {
            internalCrash = !internalCrash;
        } else if (v.getId() == com.mibetro.dashcam.R.id.setting_crash_3_switch) {
            backendCrash = !backendCrash;
        } else if (v.getId() == com.mibetro.dashcam.R.id.setting_detection_switch) {
            vedioDetectionUploadStatus = !vedioDetectionUploadStatus;
        } else if (v.getId() == com.mibetro.dashcam.R.id.setting_back_camera_switch) {
            backDetectionUpload = !backDetectionUpload;
        } else if (v.getId() == com.mibetro.dashcam.R.id.setting_detection_inner_switch) {
            innerDetectionUpload = !innerDetectionUpload;
        }
        saveSwitches(vedioUploadStatus, internalCrash, backendCrash, vedioDetectionUploadStatus, backDetectionUpload, innerDetectionUpload);
    }

    /**
     * Builds a complete DeviceSwitch from the six flags. Example: crash on with internal on and
     * backend off, and detection off, gives an overall flag of true and one CRASH detail with the
     * keys front_video and internal_video. Sub-switch keys are only added inside their master's
     * block, so turning a master off also drops its sub-options.
     */
    private void saveSwitches(boolean videoCrash, boolean internalCrash, boolean backendCrash, boolean videoDetectionUpload, boolean backDetectionUpload, boolean innerDetectionUpload) {

        DeviceSwitch deviceSwitch = new DeviceSwitch();
        // The overall upload flag is true when either master is on, even when switchSettings is
        // null.
        deviceSwitch.setMonitorVedioUpload(videoCrash || videoDetectionUpload);
        if (switchSettings != null) {

            List<String> crashkeys = new ArrayList<>();
            List<String> detactionkeys = new ArrayList<>();

            List<DeviceSwitch.SwitchDetail> switchDetailList = new ArrayList<>();
            // front_video is the first key of each detail built here; the render methods treat its
            // presence as the master being on.
            if (videoCrash) {
                DeviceSwitch.SwitchDetail crashDetail = new DeviceSwitch.SwitchDetail();
                crashDetail.setEventType(DeviceSwitch.SwitchDetail.CRASH);
                crashkeys.add("front_video");
                if (internalCrash) {
                    crashkeys.add("internal_video");
                }
                if (backendCrash) {
                    crashkeys.add("backend_video");
                }
                crashDetail.setResourceKeys(crashkeys);
                switchDetailList.add(crashDetail);
            }
            // Detection adds backend_video before internal_video, the reverse of crash. The render
            // methods only test with contains, so the order has no effect on them.
            if (videoDetectionUpload) {
                DeviceSwitch.SwitchDetail detectDetail = new DeviceSwitch.SwitchDetail();
                detectDetail.setEventType(DeviceSwitch.SwitchDetail.DETACH);
                detactionkeys.add("front_video");
                if (backDetectionUpload) {
                    detactionkeys.add("backend_video");
                }
                if (innerDetectionUpload) {
                    detactionkeys.add("internal_video");
                }
                detectDetail.setResourceKeys(detactionkeys);
                switchDetailList.add(detectDetail);
            }

            deviceSwitch.setDetails(switchDetailList);
        }

        showCircleProgress();
        // Only on success is the sent object stored and rendered, so the switches change only once
        // the server confirms. On failure the message is shown and the switches keep their
        // previous state.
        new DeviceSwitchUpdateService(requireContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int i, String s) {
                hideCircleProgress();
                showSnack(s);
            }

            @Override
            public void onResponse(Boolean data) {
                hideCircleProgress();
                AlarmSettingFragment.this.deviceSwitch = deviceSwitch;
                renderSwitches(deviceSwitch);
            }
        }).updateDeviceSwitch(deviceId, deviceSwitch.getMonitorVedioUpload(), deviceSwitch.getDetails());
    }

    private void fetchDeviceSwitch() {
        showCircleProgress();
        // A successful response is rendered directly. A failure only shows the message and keeps
        // the all-off state drawn by lazyInit.
        new DeviceSwitchService(_mActivity, new ResponseCallback2<DeviceSwitch>() {
            @Override
            public void onFailure(int i, String s) {
                hideCircleProgress();
                showSnack(s);
            }

            @Override
            public void onResponse(DeviceSwitch data) {
                hideCircleProgress();
                renderSwitches(data);
            }
        }).requestDeviceSwitch(deviceId);

    }

    /**
     * Sets only the crash master switch and its icon; it is used when there is no event
     * configuration, where the master reflects the overall upload flag.
     */
    private void updateCrashSwitch(boolean isVideoSwitchOn) {
        crashVideoSwitch.setSelected(isVideoSwitchOn);
        crashVideoSwitch.setImageResource(isVideoSwitchOn ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
    }

    /**
     * 渲染碰撞及检测事件的视频上传开关
     *
     */
    private void renderSwitches(DeviceSwitch deviceSwitch) {
        // Row visibility comes from switchSettings and switch states from the deviceSwitch
        // argument. A null argument, as passed by lazyInit, renders every switch off.
        if (switchSettings == null) {
            //无事件配置时只显示碰撞总开关
            crashTitle.setText("");
            crashTitle.setVisibility(View.VISIBLE);
            crashGroupView.setVisibility(View.VISIBLE);
            // Passing null hides the internal and backend crash rows and the whole detection
            // section.
            updateCrashViews(null);
            updateDetectionViews(null);
            // A null overall flag counts as off.
            updateCrashSwitch(deviceSwitch != null && deviceSwitch.getMonitorVedioUpload() != null && deviceSwitch.getMonitorVedioUpload());
            return;
        } else {
            crashTitle.setVisibility(View.VISIBLE);
            crashGroupView.setVisibility(View.VISIBLE);
            SwitchDetail crashDetail = findSwitchDetail(SwitchDetail.CRASH);
            updateCrashViews(crashDetail);

            SwitchDetail detachDetail = findSwitchDetail(SwitchDetail.DETACH);
            updateDetectionViews(detachDetail);

            // Switch states are restored only when the overall flag is true and at least one
            // detail exists. Otherwise every switch is turned off and the sub-switches are
            // disabled.
            if (deviceSwitch != null && deviceSwitch.getMonitorVedioUpload() != null && deviceSwitch.getMonitorVedioUpload() &&
                    deviceSwitch.getDetails() != null && deviceSwitch.getDetails().size() > 0) {
                // A type with no matching detail yields null keys, which the update methods treat
                // as all off.
                List<String> crashResourceKey = findResourceKeys(deviceSwitch, 3);
                updateCrashSwitches(crashResourceKey);

                List<String> detectResourceKey = findResourceKeys(deviceSwitch, 6);
                updateDetectionSwitches(detectResourceKey);
            } else {
                disableSwitches();
            }
        }

    }

    /**
     * 在事件配置中查找指定事件类型
     *
     * @param eventType 事件类型
     * @return 找不到时为 null
     */
    private SwitchDetail findSwitchDetail(int eventType) {
        // Returns the first configured detail of the given type, or null if none matches. It reads
        // switchSettings, so it is only called after that has been checked for null.
        List<SwitchDetail> detailList = switchSettings.getDetails();
        for (SwitchDetail detail : detailList) {
            if (detail.getEventType().intValue() == eventType) {
                return detail;
            }
        }
        return null;
    }


    private void updateCrashViews(DeviceSwitch.SwitchDetail switchDetail) {
        // A sub-option row is shown only when the configured crash detail lists its key; the
        // master crash row is not hidden by this method.
        boolean isBackendVideoVisible = switchDetail != null && switchDetail.getResourceKeys()!=null && switchDetail.getResourceKeys().contains("backend_video");
        boolean isInternalVideoVisible = switchDetail != null && switchDetail.getResourceKeys()!=null && switchDetail.getResourceKeys().contains("internal_video");

        crashBackendSwitch.setVisibility(isBackendVideoVisible ? View.VISIBLE : View.GONE);
        crashBackendName.setVisibility(isBackendVideoVisible ? View.VISIBLE : View.GONE);
        crashInternalSwitch.setVisibility(isInternalVideoVisible ? View.VISIBLE : View.GONE);
        crashInternalName.setVisibility(isInternalVideoVisible ? View.VISIBLE : View.GONE);
    }

    private void updateDetectionViews(SwitchDetail detachDetail) {
        // The detection section appears only if a detection detail exists. The tip shows when that
        // section is visible but neither extra camera is configured. For example, keys
        // [front_video] show the tip, while [front_video, backend_video] hide it and show the
        // back-camera group.
        boolean isDetectVideoVisible = detachDetail != null;
        boolean isBackCrash = detachDetail != null && detachDetail.getResourceKeys()!=null && detachDetail.getResourceKeys().contains("backend_video");
        boolean isInnerCrash = detachDetail != null && detachDetail.getResourceKeys()!=null && detachDetail.getResourceKeys().contains("internal_video");
        AppLogger.debug("===> backCrash："+isBackCrash +" insideCrash："+ isInnerCrash);
        detectionTitleView.setVisibility(isDetectVideoVisible ? View.VISIBLE : View.GONE);
        detectionGroupView.setVisibility(isDetectVideoVisible ? View.VISIBLE : View.GONE);
        backCameraGroup.setVisibility(isBackCrash ? View.VISIBLE : View.GONE);
        innerCameraGroup.setVisibility(isInnerCrash ? View.VISIBLE : View.GONE);
        boolean isTipVisible = !isInnerCrash && !isBackCrash && isDetectVideoVisible;
        detectionUploadTip.setVisibility(isTipVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Turns all six switches off, and disables and dims the four sub-switches. The two masters
     * stay enabled, so the user can still turn them on.
     */
    private void disableSwitches() {
        crashVideoSwitch.setImageResource(R.mipmap.ic_switch_close);
        crashVideoSwitch.setSelected(false);
        crashInternalSwitch.setImageResource(R.mipmap.ic_switch_close);
        crashInternalSwitch.setSelected(false);
        crashInternalSwitch.setEnabled(false);
        crashInternalName.setAlpha(0.5f);
        crashBackendSwitch.setImageResource(R.mipmap.ic_switch_close);
        crashBackendSwitch.setSelected(false);
        crashBackendSwitch.setEnabled(false);
        crashBackendName.setAlpha(.5f);

        detectionSwitch.setImageResource(R.mipmap.ic_switch_close);
        detectionSwitch.setSelected(false);
        detectionBackCameraSwitch.setImageResource(R.mipmap.ic_switch_close);
        detectionBackCameraSwitch.setSelected(false);
        detectionBackCameraSwitch.setEnabled(false);
        detectionBackCameraTitle.setAlpha(0.5f);
        detectionInnerSwitch.setImageResource(R.mipmap.ic_switch_close);
        detectionInnerSwitch.setSelected(false);
        detectionInnerSwitch.setEnabled(false);
        detectionInnerTitle.setAlpha(0.5f);
    }


    /**
     * update crash event status
     *
     * @param resourceKeys {"front_video","internal_video","backend_video"}
     */
    private void updateCrashSwitches(List<String> resourceKeys) {
        // A sub-switch is selected only if front_video is also present, and it is enabled and
        // fully opaque only while the master is selected. Example: the keys [backend_video] alone
        // leave all three switches off, with the sub-switches disabled at half alpha. Each icon is
        // derived from the selected flag set just before it, so flag and icon stay in step.
        crashVideoSwitch.setSelected(resourceKeys != null && resourceKeys.contains("front_video"));
        crashVideoSwitch.setImageResource(crashVideoSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);

        crashBackendSwitch.setSelected(resourceKeys != null && resourceKeys.contains("front_video") && resourceKeys.contains("backend_video"));
        crashBackendSwitch.setImageResource(crashBackendSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
        crashBackendSwitch.setEnabled(crashVideoSwitch.isSelected());
        crashBackendName.setAlpha(crashVideoSwitch.isSelected() ? 1.0f : .5f);

        crashInternalSwitch.setSelected(resourceKeys != null && resourceKeys.contains("front_video") && resourceKeys.contains("internal_video"));
        crashInternalSwitch.setImageResource(crashInternalSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
        crashInternalSwitch.setEnabled(crashVideoSwitch.isSelected());
        crashInternalName.setAlpha(crashVideoSwitch.isSelected() ? 1.0f : .5f);
    }


    /**
     * update detect event status
     *
     * @param resourceKeys {"front_video","internal_video","backend_video"}
     */
    private void updateDetectionSwitches(List<String> resourceKeys) {
        // Applies the same rules as the crash switches to the detection master and its back-camera
        // and inner switches.
        detectionSwitch.setSelected(resourceKeys != null && resourceKeys.contains("front_video"));
        detectionSwitch.setImageResource(detectionSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);

        detectionBackCameraSwitch.setSelected(resourceKeys != null && resourceKeys.contains("backend_video") && resourceKeys.contains("front_video"));
        detectionBackCameraSwitch.setImageResource(detectionBackCameraSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
        detectionBackCameraSwitch.setEnabled(detectionSwitch.isSelected());
        detectionBackCameraTitle.setAlpha(detectionSwitch.isSelected() ? 1.0f : .5f);

        detectionInnerSwitch.setSelected(resourceKeys != null && resourceKeys.contains("front_video") && resourceKeys.contains("internal_video"));
        detectionInnerSwitch.setImageResource(detectionInnerSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
        detectionInnerSwitch.setEnabled(detectionSwitch.isSelected());
        detectionInnerTitle.setAlpha(detectionSwitch.isSelected() ? 1.0f : .5f);
    }

    /**
     * find resourceKeys[] by eventType
     *
     * @param eventType    event type to look up
     */
    List<String> findResourceKeys(DeviceSwitch deviceSwitch, int eventType) {
        // Returns the keys of the first detail whose non-null type equals eventType, or null when
        // none does. The caller has already checked that the details list is non-null and
        // non-empty.
        List<SwitchDetail> switchDetailList = deviceSwitch.getDetails();
        for (SwitchDetail detail : switchDetailList) {
            Integer type = detail.getEventType();
            List<String> resourceKeys = detail.getResourceKeys();
            if (type != null && type.intValue() == eventType) {
                return resourceKeys;
            }
        }
        return null;
    }

}

/*
 * Builds per-event settings for a camera: a list of SwitchDetail entries, each naming an event
 * code and its resource keys, plus a monitorVedioUpload flag. getDeviceSwitch derives them locally
 * from the event codes the DashCam lists and the cameras it reports support for.
 * getDeviceSwitchAsync first asks DashcamBridge.fetchWarningCenterSetting and builds locally only
 * when that callback delivers null. Either way the chosen value, which can be null, is logged and
 * handed to the consumer.
 */
package com.mibetro.dashcam.model;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.flutter.DashcamBridge;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import callback.Consumer2;

public class DeviceSwitch {
    private static final String TAG = "DeviceSwitch";
    private List<SwitchDetail> details;

    private Boolean monitorVedioUpload;

    /**
     * Returns null when the camera or its uploadAlarmSettingList() is null, while an empty list
     * yields a DeviceSwitch with empty details; monitorVedioUpload is always set to true.
     * uploadAlarmSettingList() is called twice and the second result is used, so both calls should
     * return the same list.
     */
    public static DeviceSwitch getDeviceSwitch(DashCam alarmDashCam) {
        List<SwitchDetail> list = new ArrayList<>();

        if (alarmDashCam == null || alarmDashCam.uploadAlarmSettingList() == null) {
            return null;
        }

        List<Integer> original = alarmDashCam.uploadAlarmSettingList();

        DeviceSwitch deviceSwitch = new DeviceSwitch();
        deviceSwitch.setMonitorVedioUpload(true);
        SwitchDetail switchDetail = new SwitchDetail();
        switchDetail.setEventType(SwitchDetail.CRASH);
        // Crash keys run front, back, inside, and the last two are added only when the camera
        // reports support for that camera.
        List<String> keyList = new ArrayList<>();
        keyList.add(SwitchDetail.FRONT);
        if (alarmDashCam.supportRearCamera()) {
            keyList.add(SwitchDetail.BACK);
        }
        if (alarmDashCam.supportInsideCamera()) {
            keyList.add(SwitchDetail.INSIDE);
        }
        switchDetail.setResourceKeys(keyList);


        SwitchDetail switchDetail2 = new SwitchDetail();
        switchDetail2.setEventType(SwitchDetail.DETACH);
        // Detach keys use a different order, front, inside, back, and their own pair of support
        // checks.
        List<String> keyList2 = new ArrayList<>();
        keyList2.add(SwitchDetail.FRONT);
        if (alarmDashCam.supportDetectUploadInsideCamPhoto()) {
            keyList2.add(SwitchDetail.INSIDE);
        }
        if (alarmDashCam.supportDetectUploadRearCamPhoto()) {
            keyList2.add(SwitchDetail.BACK);
        }
        switchDetail2.setResourceKeys(keyList2);

        boolean hasCrash = false;
        boolean hasDrop = false;

        // Null entries are skipped and repeats collapse into one flag, so each event appears at
        // most once and crash always comes before detach; example: [6, null, 3, 3] gives details
        // [crash entry, detach entry].
        for (Integer type : original) {
            if (type != null && type.equals(SwitchDetail.CRASH)) {
                hasCrash = true;
            }
            if (type != null && type.equals(SwitchDetail.DETACH)) {
                hasDrop = true;
            }
        }

        if (hasCrash) {
            list.add(switchDetail);
        }
        if (hasDrop) {
            list.add(switchDetail2);
        }

        deviceSwitch.setDetails(list);

        return deviceSwitch;
    }

    public static void getDeviceSwitchAsync(final DashCam alarmDashCam, final int deviceType, final int deviceModule,
                                            final long deviceChannel, final Consumer2<DeviceSwitch> consumer) {
        // A null consumer returns before any fetch is started.
        if (consumer == null) {
            return;
        }
        // Falls back to the camera's local setting when none comes back
        DashcamBridge.fetchWarningCenterSetting(deviceType, deviceModule, deviceChannel, x -> {
            // Records which path filled chosen for the log: "flutter" for the fetched value,
            // "native" for the local build, and "none" when both are null and the consumer
            // receives null.
            String source;
            DeviceSwitch chosen = x;
            if (x != null) {
                source = "flutter";
            } else {
                source = "none";
                if (alarmDashCam != null) {
                    chosen = getDeviceSwitch(alarmDashCam);
                    if (chosen != null) {
                        source = "native";
                    }
                }
            }
            AppLogger.debugTag(TAG, "getDeviceSwitchAsync type=" + deviceType + " module=" + deviceModule + " channel="
                    + deviceChannel + " source=" + source + " switch=" + JsonUtils.toJson(chosen));
            consumer.accept(chosen);
        });
    }

    public List<SwitchDetail> getDetails() {
        return details;
    }

    public Boolean getMonitorVedioUpload() {
        return monitorVedioUpload;
    }

    public void setDetails(List<SwitchDetail> details) {
        this.details = details;
    }

    public void setMonitorVedioUpload(Boolean monitorVedioUpload) {
        this.monitorVedioUpload = monitorVedioUpload;
    }

    public static final class SwitchDetail {
        /**
         * Matched against uploadAlarmSettingList entries with Integer.equals, so values compare by
         * number rather than by identity.
         */
        public static final Integer CRASH = 3;

        public static final Integer DETACH = 6;

        public static final String FRONT = "front_video";

        public static final String BACK = "backend_video";

        public static final String INSIDE = "internal_video";

        private Integer eventType;

        private List<String> resourceKeys;

        public Integer getEventType() {
            return eventType;
        }

        public List<String> getResourceKeys() {
            return resourceKeys;
        }

        public void setEventType(Integer eventType) {
            this.eventType = eventType;
        }

        public void setResourceKeys(List<String> resourceKeys) {
            this.resourceKeys = resourceKeys;
        }
    }
}

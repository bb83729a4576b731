/*
 * Holds one alarm record for a device and turns its alarm type, event status, upload state and
 * fence name into localized text. getAlarmTitle and getAlarmDetail each test alramType in a fixed
 * chain and read string resources through the caller's Context. canHandler and isFenceType are
 * quick checks over the same numeric codes. getUploadTipText compares createTime with the current
 * clock to choose between two upload messages. The nested Attachment class ranks attachment keys
 * and maps each rank to a camera label resource, while Reason pairs a reason code with a time.
 */
package com.mibetro.dashcam.model;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.StringFormatKt;

import java.util.List;

import analytics.AppConstants;

public class DeviceAlarm {
    /**
     * Numeric alarm code that the text and check methods branch on; canHandler, getAlarmTitle and
     * getAlarmDetail test it for null first, and a null there gives false or the empty string.
     */
    private Integer alramType;

    private String attachment;

    private List<Attachment> attachmentList;

    private String body;

    private String codec;

    private String coordinatesLat;

    private String coordinatesLng;

    private String coverUrl;

    /**
     * Compared with System.currentTimeMillis in getUploadTipText, so it is read as epoch
     * milliseconds.
     */
    private Long createTime;

    private Long createTimestamp;

    private Long deviceChannel;

    private String deviceId;

    private Integer deviceModule;

    private String deviceNickName;

    private Integer deviceType;

    /**
     * Consulted only for type 101: status 3 makes canHandler true, and statuses 1, 2 and 3 each
     * choose their own title and detail text.
     */
    private Integer eventStatus;

    /**
     * Inserted under the key "name" into the formatted texts for types 102 and 109.
     */
    private String fenceName;

    private String id;

    private String monitorSessionId;

    private String pictureUrl;

    private String qiniuCoverKey;

    private String qiniuKey;

    /**
     * Upload state read by getAlarmDetail for types 103 and 106: 1 or more, exactly -1, and
     * anything else including null each pick a different string.
     */
    private Short qiniuSychronized;

    private List<Reason> reasonList;

    private Short sychronized;

    private Long updateTime;

    private Long updateTimestamp;


    private String videoUrl;

    /**
     * True for types 102, 103, 106, 107 and 109 whatever their status, and for type 101 only when
     * eventStatus is 3. Types 104, 105 and 108, unknown codes and a null type give false. Example:
     * type 101 with status 2 returns false.
     */
    public boolean canHandler() {
        return alramType != null && (alramType == 106
                || alramType == 103
                || (alramType == 101 && eventStatus != null && eventStatus == 3)
                || alramType == 107
                || alramType == 102
                || alramType == 109);
    }

    /**
     * Walks the alramType tests in order, and the first match decides the text; an unmatched or
     * null type returns the empty string. Types 102 and 109 format the fence name through
     * StringFormatKt.formatAppString rather than Context.getString.
     */
    public String getAlarmDetail(Context context) {
        if (alramType != null && alramType == 103) {
            // 1 or more gives the uploaded text and -1 the stopped text; 0, other negatives and
            // null fall through to the start-upload text below.
            if (qiniuSychronized != null && qiniuSychronized >= 1) {
                return context.getString(R.string.dc_alarm_remote_video_uploaded);
            } else if (qiniuSychronized != null && qiniuSychronized == -1) {
                return context.getString(R.string.dc_alarm_remote_video_stop_upload);
            }
            return context.getString(R.string.dc_alarm_remote_video_start_upload);
        } else if (alramType != null && alramType == 106) {
            if (qiniuSychronized != null && qiniuSychronized >= 1) {
                return context.getString(R.string.dc_alarm_remote_photo_uploaded);
            } else if (qiniuSychronized != null && qiniuSychronized == -1) {
                return context.getString(R.string.dc_alarm_remote_photo_stop_upload);
            }
            return context.getString(R.string.dc_alarm_remote_photo_start_upload);
        }else if (alramType != null && alramType == 101) {
            // Any eventStatus other than 1, 2 or 3, including null, ends this branch at the empty
            // string.
            if (eventStatus != null && eventStatus == 1) {
                return context.getString(R.string.dc_alarm_park_video_event1_des);
            } else if (eventStatus != null && eventStatus == 2) {
                return context.getString(R.string.dc_alarm_park_video_event2_des);
            } else if (eventStatus != null && eventStatus == 3) {
                return context.getString(R.string.dc_alarm_park_video_uploaded);
            }
            return "";
        } else if (alramType != null && alramType == 107) {
            return context.getString(R.string.dc_alarm_detect_people_video_uploaded);
        }else if (alramType != null && alramType == 102) {
            // A non-empty name is formatted into dc_notify_fence_out_des; a null or empty name
            // uses the plain dc_notify_fence_des string.
            if (fenceName != null && !TextUtils.isEmpty(fenceName)) {
                return StringFormatKt.formatAppString(R.string.dc_notify_fence_out_des, SingleEntryMapD.singletonMap("name", fenceName));
            }
            return context.getString(R.string.dc_notify_fence_des);
        } else if (alramType != null && alramType == 105) {
            return context.getString(R.string.dc_notify_low_power_des);
        } else if (alramType != null && alramType == 104) {
            return context.getString(R.string.dc_high_temperature_tip);
        }else if (alramType != null && alramType == 108) {
            return context.getString(R.string.dc_alarm_park_global_timing_msg);
        }else if (alramType != null && alramType == 109) {
            // Only a null fenceName is replaced by the dc_el_fence string before
            // dc_notify_fence_in_des is formatted; a non-null name is used as given.
            return StringFormatKt.formatAppString(R.string.dc_notify_fence_in_des, SingleEntryMapE.singletonMap("name", fenceName == null? context.getString(R.string.dc_el_fence) : fenceName));
        }
        return "";
    }

    /**
     * Tests types in much the same order as getAlarmDetail; types 103 and 106 share one title, and
     * a null or unknown type returns the empty string.
     */
    public String getAlarmTitle(Context context){
        if (alramType != null && alramType == 103) {
            return context.getString(R.string.dc_4g_p2p);
        } else if (alramType != null && alramType == 106) {
            return context.getString(R.string.dc_4g_p2p);
        } else if (alramType != null && alramType == 101) {
            // A type 101 alarm whose eventStatus is not 1, 2 or 3 leaves this branch without
            // returning and ends at the empty string below.
            if (eventStatus != null && eventStatus == 1) {
                return context.getString(R.string.dc_alarm_park_video_event1);
            } else if (eventStatus != null && eventStatus == 2) {
                return context.getString(R.string.dc_alarm_park_video_event2);
            } else if (eventStatus != null && eventStatus == 3) {
                return context.getString(R.string.dc_detected_vehicle_collision);
            }
        } else if (alramType != null && alramType == 102) {
            if (fenceName != null && !TextUtils.isEmpty(fenceName)) {
                return StringFormatKt.formatAppString(R.string.dc_notify_fence_out, SingleEntryMapB.singletonMap("name", fenceName));
            }
            return context.getString(R.string.dc_notify_fence);
        } else if (alramType != null && alramType == 105) {
            return context.getString(R.string.dc_notify_low_power);
        } else if (alramType != null && alramType == 104) {
            return context.getString(R.string.dc_high_temperature);
        }else if (alramType != null && alramType == 107) {
            return context.getString(R.string.dc_alarm_detect_people);
        }else if (alramType != null && alramType == 108) {
            return context.getString(R.string.dc_alarm_park_global_timing);
        }else if (alramType != null && alramType == 109) {
            // TextUtils.isEmpty treats null and "" alike, so either falls back to the dc_el_fence
            // string before formatting.
            String fenceNameSafe = TextUtils.isEmpty(fenceName) ? context.getString(R.string.dc_el_fence) : fenceName;
            return StringFormatKt.formatAppString(R.string.dc_notify_fence_in, SingleEntryMapC.singletonMap("name", fenceNameSafe));
        }
        return "";
    }

    public Integer getAlramType() {
        return alramType;
    }

    public String getAttachment() {
        return attachment;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public String getBody() {
        return body;
    }

    public String getCodec() {
        return codec;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    public String getFenceName() {
        return fenceName;
    }

    public String getId() {
        return id;
    }

    public String getMonitorSessionId() {
        return monitorSessionId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getQiniuCoverKey() {
        return qiniuCoverKey;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public Short getQiniuSychronized() {
        return qiniuSychronized;
    }

    public List<Reason> getReasonList() {
        return reasonList;
    }

    public Short getSychronized() {
        return sychronized;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * The wait text is the default for every type other than 101, 103 and 106. The type test and
     * the time test unbox getAlramType() and createTime, so both must be set before this is
     * called.
     */
    public String getUploadTipText(Context context) {
        String result = context.getString(R.string.dc_alarm_upload_wait);

        if (103 == getAlramType() || 101 == getAlramType() || 106 ==getAlramType()) {
            // 10 * 60 * 1000 is 600,000 ms. Elapsed time is now minus createTime minus
            // AppConstants.cloudTimeDelta; example: now 1,000,000, createTime 500,000 and a delta
            // of 0 give 500,000, under the limit, so the uploading text wins, while 600,000 or
            // more keeps the wait text.
            if (System.currentTimeMillis() - createTime - AppConstants.cloudTimeDelta >= 10 * 60 * 1000) {
                result = context.getString(R.string.dc_alarm_upload_wait);
            } else {
                result = context.getString(R.string.dc_alarm_uploading);
            }
        }

        return result;
    }

    public String getVideoLocalName() {
        return videoLocalName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * True only for types 102 and 109; alramType is unboxed without a null test here, so it needs
     * a value.
     */
    public boolean isFenceType() {
        return alramType == 102 || alramType == 109;
    }

    public void setAlramType(Integer alramType) {
        this.alramType = alramType;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setEventStatus(Integer eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMonitorSessionId(String monitorSessionId) {
        this.monitorSessionId = monitorSessionId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setQiniuCoverKey(String qiniuCoverKey) {
        this.qiniuCoverKey = qiniuCoverKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public void setQiniuSychronized(Short qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    public void setReasonList(List<Reason> reasonList) {
        this.reasonList = reasonList;
    }

    public void setSychronized(Short sychronized) {
        this.sychronized = sychronized;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }


    private String videoLocalName;

    public void setVideoLocalName(String videoLocalName) {
        this.videoLocalName = videoLocalName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Pairs a reason code with the time it happened; being a non-static inner class, each instance
     * is tied to an enclosing DeviceAlarm.
     */
    public class Reason {
        private Long happenTime;

        private Integer reason;

        public Long getHappenTime() {
            return happenTime;
        }

        public void setHappenTime(Long happenTime) {
            this.happenTime = happenTime;
        }

        public Integer getReason() {
            return reason;
        }

        public void setReason(Integer reason) {
            this.reason = reason;
        }
    }

    /**
     * One file attached to an alarm, named by its key and file id; the static helpers turn a key
     * into a display rank and a rank into a label resource.
     */
    public static class Attachment {

        /**
         * The three video key strings equal the ones DeviceSwitch.SwitchDetail uses.
         */
        public static final String FRONT = "front_video";

        public static final String BACK = "backend_video";

        public static final String INTERNAL = "internal_video";

        public static final String FRONT_PIC = "front_picture";

        public static final String BACK_PIC = "back_picture";

        public static final String INTERNAL_PIC = "internal_picture";


        /**
         * Front keys rank 1, internal keys 2 and back keys 3, so ascending order puts front before
         * inside before back, and the picture and video keys of one camera share a rank. Any other
         * key, including an empty string, gets 4.
         */
        public static int getSortKey(String key) {
            switch (key) {
                case FRONT:
                case FRONT_PIC:
                    return 1;
                case INTERNAL:
                case INTERNAL_PIC:
                    return 2;
                case BACK:
                case BACK_PIC:
                    return 3;
            }
            return 4;
        }

        /**
         * Ranks 1 and 3 switch their label on deviceType while rank 2 is fixed; rank 4 or any
         * other value returns -1 rather than a resource id.
         */
        public static int getDownloadDesBySortKey(int sorKey, Integer deviceType) {
            // Device type 87 labels its cameras as front/rear
            boolean useFrontRearNames = deviceType != null && deviceType == 87;
            switch (sorKey) {
                case 1:
                    return useFrontRearNames ? R.string.dc_front_cam : R.string.dc_main_camera;
                case 2:
                    return R.string.dc_inner_cam;
                case 3:
                    return useFrontRearNames ? R.string.dc_rear_cam : R.string.dc_extension_camera;
            }
            return -1;
        }

        private String key;

        private String userspaceFileId;

        public String getKey() {
            return key;
        }

        public String getUserspaceFileId() {
            return userspaceFileId;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUserspaceFileId(String userspaceFileId) {
            this.userspaceFileId = userspaceFileId;
        }
    }
}

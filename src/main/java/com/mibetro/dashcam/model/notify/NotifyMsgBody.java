/*
 * Base class for dashcam notification bodies. It carries the device id, the alarm id (held as
 * vedioId), the fence name, the plugin, the trigger type and the attached NotifyMsg, and it
 * supplies the routes that subclasses call from their click handlers. openAlarmDetail asks
 * DashcamBridge whether the message's device type and module support the Flutter alarm center. It
 * then goes to the Flutter detail page through openFlutterAlarmDetail or to DeviceAlarmActivity
 * through requestDeviceAlarmDetail. Both routes read the stored ids, so the setters must run
 * before a click is handled.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mibetro.dashcam.flutter.DashcamBridge;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.Logger2;
import navigation.NavigationHolder;

import java.util.HashMap;
import java.util.Map;

public abstract class NotifyMsgBody implements NotifyMsgHandler {

    /**
     * Codes 2001 to 2007 cover alarm events and codes 2901 to 2905 cover upload notices.
     */
    public static final int EVENT_PARK_VIDEO_START = 2001;
    public static final int EVENT_FENCE = 2002;
    public static final int EVENT_HIGH_TEMP = 2003;
    public static final int EVENT_LOW_POWER = 2004; // 低电量
    public static final int EVENT_RECOGNITION_HUMAN = 2005;// 识别到人体
    public static final int EVENT_PARK_TIMEOUT = 2006;// park 定时唤醒超时
    public static final int EVENT_FENCE_IN = 2007;// 电子围栏 进入

    public static final int EVENT_PARK_VIDEO_UPLOAD = 2901;// Video已上传完毕
    public static final int EVENT_REMOTE_VIDEO_UPLOAD = 2902;// 远程请求video已上传
    public static final int EVENT_REMOTE_PHOTO_UPLOAD = 2903;// 远程请求图片已上传完毕
    public static final int EVENT_RECOGNITION_HUMAN_UPLOAD = 2904;// 有人时录像已上传
    public static final int EVENT_EMERGENCY_VIDEO_UPLOAD = 2905;// 紧急视频上传中

    private String deviceId;
    /**
     * Holds the alarm id; it is sent as "alarmId" to Flutter and as "alarm_id" to
     * DeviceAlarmActivity.
     */
    private String vedioId;
    private NotifyMsg notifyMsg;
    private String fenceName;
    private String plugin;
    /**
     * Starts at 0 rather than null, although setTriggerType accepts null.
     */
    private Integer triggerType = 0;

    public String getDeviceId() {
        return deviceId;
    }

    public String getVedioId() {
        return vedioId;
    }

    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public String getFenceName() {
        return fenceName;
    }

    public NotifyMsg getNotifyMsg() {
        return notifyMsg;
    }

    @Override
    public String getDeviceName() {
        // Looks the device up in the local database first and uses its display name. Failing that,
        // it uses the plugin name for the message's type and module, and returns null when there
        // is neither a device nor a NotifyMsg, or when no plugin matches.
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId);
        if (device != null) {
            return DashCamUtils.getDeviceDisplayName(device);
        } else if (notifyMsg != null) {
            // 本地无此设备时取插件名称
            IPlatformPlugin plugin = DashCamUtils.getPlatformPlugin(BaseApplication.getAppContext(), new DeviceType(notifyMsg.getDeviceType(),notifyMsg.getDeviceModule()));
            return plugin != null ? plugin.getPluginName() : null;
        }
        return null;
    }

    public String getPlugin() {
        return plugin;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public void setPlugin(String plugin){
        this.plugin = plugin;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

    /**
     * The navigation route for the Flutter detail page, and below it the ability key checked
     * before choosing that page.
     */
    private static final String FLUTTER_ALARM_DETAIL_PAGE = "dashcam.cellular.flutterAlarmDetailPage";

    private static final String ABILITY_FLUTTER_ALARM_CENTER = "flutterAlarmCenter";

    /**
     * The ability is queried only when the message, its device type and its device module are all
     * present; for example, a null NotifyMsg goes straight to the native activity. The page is
     * opened from the query callback. Any answer other than an explicit TRUE, including false or
     * null, falls back to DeviceAlarmActivity.
     */
    void openAlarmDetail(final Context context) {
        final NotifyMsg msg = getNotifyMsg();
        final Integer deviceType = msg != null ? msg.getDeviceType() : null;
        final Integer deviceModule = msg != null ? msg.getDeviceModule() : null;
        if (msg != null && deviceType != null && deviceModule != null) {
            DashcamBridge.queryDashcamAbility(deviceType, deviceModule, ABILITY_FLUTTER_ALARM_CENTER, (aBoolean) -> {
                if (Boolean.TRUE.equals(aBoolean)) {
                    openFlutterAlarmDetail();
                } else {
                    requestDeviceAlarmDetail(context);
                }
            });
        } else {
            requestDeviceAlarmDetail(context);
        }
    }

    /**
     * Needs both ids; if either is null or empty it logs and opens nothing. The arguments always
     * hold deviceId and alarmId, and they also carry deviceType and deviceModule when a NotifyMsg
     * is attached so the page can tell devices apart.
     */
    void openFlutterAlarmDetail() {
        String deviceId = getDeviceId();
        String vedioId = getVedioId();
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(vedioId)) {
            Logger2.debug("===> deviceId or alarmId is null");
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("deviceId", deviceId);
        args.put("alarmId", vedioId);
        // 把 deviceType, deviceModule 传递给Flutter
        if (getNotifyMsg() != null) {
            args.put("deviceType", getNotifyMsg().getDeviceType());
            args.put("deviceModule", getNotifyMsg().getDeviceModule());
        }
        NavigationHolder.getHost().open(FLUTTER_ALARM_DETAIL_PAGE, args);
    }

    /**
     * Builds an explicit intent with the device and alarm ids as extras, putting them even when
     * they are null. The type and module extras are added only when a NotifyMsg is attached. The
     * activity is started from the context exactly as given.
     */
    void requestDeviceAlarmDetail(Context context) {
        Intent intent = new Intent(context, DeviceAlarmActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("alarm_id", vedioId);
        if (notifyMsg != null) {
            intent.putExtra("device_type", notifyMsg.getDeviceType());
            intent.putExtra("device_module", notifyMsg.getDeviceModule());
        }
        context.startActivity(intent);
    }

}

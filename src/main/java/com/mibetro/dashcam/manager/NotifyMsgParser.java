/*
 * Turns a notification whose JSON body carries a numeric triggerType into the matching typed
 * message model. The discriminator is read first with org.json. fastjson then binds the whole body
 * to the class chosen for that code, and the result is tagged with the plugin name and the
 * original message. Empty bodies, bodies that are not JSON objects and unknown codes all yield
 * null.
 */
package com.mibetro.dashcam.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.notify.NotifyDetectPeopleStartMsg;
import com.mibetro.dashcam.model.notify.NotifyDetectPeopleUploadMsg;
import com.mibetro.dashcam.model.notify.NotifyEmergencyVideoUploadMsg;
import com.mibetro.dashcam.model.notify.NotifyFenceInMsg;
import com.mibetro.dashcam.model.notify.NotifyFenceMsg;
import com.mibetro.dashcam.model.notify.NotifyHighTemperatureMsg;
import com.mibetro.dashcam.model.notify.NotifyLowPower;
import com.mibetro.dashcam.model.notify.NotifyMsgBody;
import com.mibetro.dashcam.model.notify.NotifyParkTimeoutMsg;
import com.mibetro.dashcam.model.notify.NotifyParkVideoStartMsg;
import com.mibetro.dashcam.model.notify.NotifyParkVideoUploadMsg;
import com.mibetro.dashcam.model.notify.NotifyRemotePhotoUploadMsg;
import com.mibetro.dashcam.model.notify.NotifyRemoteVideoUploadMsg;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsgParser {

    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_TRIGGER = 6;

    public static NotifyMsgHandler parseHandler(NotifyMsg msg, String plugin) {
        // Only trigger-type messages (type 6) are parsed; any other type returns null.
        if (msg.getType() != TYPE_TRIGGER) {
            return null;
        }
        // The parsed body is returned as the handler, so NotifyMsgBody serves as a
        // NotifyMsgHandler.
        return parseBody(msg, plugin);
    }

    public static NotifyMsgBody parseBody(NotifyMsg msg, String plugin) {
        // A null or empty body returns null before any JSON parsing.
        if (TextUtils.isEmpty(msg.getBody())) {
            return null;
        }
        String detail = msg.getBody();
        int triggerType = -1;
        // If the body is not a JSON object, the exception is printed and triggerType stays -1. A
        // missing field also yields -1, and both cases fall through to default.
        try {
            triggerType = new JSONObject(detail).optInt("triggerType", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifyMsgBody result = null;
        // Each listed code maps to one model class, for example a body of {"triggerType":2003,…}
        // binds to NotifyHighTemperatureMsg. The codes form two separate ranges, 2001–2007 and
        // 2901–2905.
        switch (triggerType) {
            case 2001:
                result = JSON.parseObject(detail, NotifyParkVideoStartMsg.class);
                break;
            case 2002:
                // 电子围栏
                result = JSON.parseObject(detail, NotifyFenceMsg.class);
                break;
            case 2003:
                // 高温提醒
                result = JSON.parseObject(detail, NotifyHighTemperatureMsg.class);
                break;
            case 2004:
                // 低电压触发提醒
                result = JSON.parseObject(detail, NotifyLowPower.class);
                break;
            case 2005:
                result = JSON.parseObject(detail, NotifyDetectPeopleStartMsg.class);
                // 人形侦测
                break;
            case 2006:
                // 停车超时
                result = JSON.parseObject(detail, NotifyParkTimeoutMsg.class);
                break;
            case 2007:
                // 电子围栏进入
                result = JSON.parseObject(detail, NotifyFenceInMsg.class);
                break;
            case 2901:
                result = JSON.parseObject(detail, NotifyParkVideoUploadMsg.class);
                break;
            case 2902:
                result = JSON.parseObject(detail, NotifyRemoteVideoUploadMsg.class);
                break;
            case 2903:
                result = JSON.parseObject(detail, NotifyRemotePhotoUploadMsg.class);
                break;
            case 2904:
                // 人形侦测上传
                result = JSON.parseObject(detail, NotifyDetectPeopleUploadMsg.class);
                break;
            case 2905:
                // 紧急视频上传
                result = JSON.parseObject(detail, NotifyEmergencyVideoUploadMsg.class);
                break;
            // Unknown codes leave result null, which is returned unchanged.
            default:
                break;
        }
        // Attaches the plugin name and the original NotifyMsg to the parsed body; skipped when
        // parsing produced nothing.
        if (result != null) {
            result.setPlugin(plugin);
            result.setNotifyMsg(msg);
        }
        return result;
    }
}

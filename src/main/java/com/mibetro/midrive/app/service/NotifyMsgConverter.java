/*
 * Turns a raw NotifyMsg into the NotifyMsgHandler object used to present it. The handler class is
 * chosen by the message type and, for some types, by a field inside the JSON body. Platform
 * plugins taken from MiDrive when the converter is built are asked first for types 1 and 4–6, and
 * type 1 falls back to SIM parsing. convertMessage never returns null: a missing handler, or one
 * whose canResolve is false, becomes NotifyUnknowType. The handler is also stored back on the
 * message.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityFeedDeleteBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityReplyDeleteBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityReportBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunitySelectionBody;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgBody;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgOldBody;
import com.mibetro.midrive.app.model.notify.NotifyUnknowType;
import com.mibetro.midrive.app.model.notify.sim.NotifyExpiring;
import com.mibetro.midrive.app.model.notify.sim.NotifyFirstIntoNet;
import com.mibetro.midrive.app.model.notify.sim.NotifyGotPay;
import com.mibetro.midrive.app.model.notify.sim.NotifyOver;
import com.mibetro.midrive.app.model.notify.sim.NotifyRestore;
import com.mibetro.midrive.app.model.notify.sim.NotifySIMMsgBody;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsgConverter {

    /**
     * A copy of the plugin map's values made in the constructor. Plugins added to MiDrive later
     * are not seen.
     */
    private final List<IPlatformPlugin> platformPlugins = new ArrayList<>();
    private Context context;

    private static NotifyMsgConverter instance;

    public static NotifyMsgConverter getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyMsgConverter(context);
        }
        return instance;
    }

    public NotifyMsgConverter(Context context) {
        this.context = context.getApplicationContext();
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(this.context).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            platformPlugins.addAll(plugins.values());
        }
    }

    /**
     * A null message is replaced with a new empty NotifyMsg, so a handler is still chosen, stored
     * and returned.
     */
    public NotifyMsgHandler convertMessage(NotifyMsg notifyMsg) {
        if (notifyMsg == null) {
            notifyMsg = new NotifyMsg();
        }
        NotifyMsgHandler notifyHandler = null;
        switch (notifyMsg.getType()) {
            case 1:
                // Plugins are tried in the order of the map's values, and the first one that
                // returns a non-null handler wins.
                for (IPlatformPlugin platformPlugin : platformPlugins) {
                    notifyHandler = platformPlugin.convertNotifyMessage(context, notifyMsg);
                    if (notifyHandler != null) {
                        break;
                    }
                }
                if (notifyHandler == null) {
                    notifyHandler = parseSimMessage(notifyMsg);
                }
                break;
            case 2:
                notifyHandler = parseByTriggerType(notifyMsg.getBody());
                break;
            // Type 3 produces no handler and ends up as NotifyUnknowType.
            case 3:
                break;
            case 4:
            case 5:
            case 6:
                for (IPlatformPlugin platformPlugin : platformPlugins) {
                    notifyHandler = platformPlugin.convertNotifyMessage(context, notifyMsg);
                    if (notifyHandler != null) {
                        break;
                    }
                }
                break;
            case 7:
                // Type 7 is parsed straight from the body into the community message class.
                notifyHandler =  JSON.parseObject(notifyMsg.getBody(), NotifyCommunityMsgBody.class);
                break;
            case 9:
                notifyHandler = parseByTriggerType(notifyMsg.getBody());
                break;
            default:
                break;
        }
        // A handler that was built but reports it cannot resolve is replaced as well, so callers
        // always get something displayable.
        if(notifyHandler == null || !notifyHandler.canResolve()) {
            notifyHandler = new NotifyUnknowType();
        }
        notifyMsg.setNotifyMsgHandler(notifyHandler);
        return notifyHandler;
    }

    /**
     * Reads triggerType with org.json. A parse failure or a missing field leaves -1 and falls
     * through to the old body format. fastjson then parses the whole body into the class picked by
     * the switch. For example, {"triggerType":2} gives NotifyCommunitySelectionBody.
     */
    public static NotifyMsgHandler parseByTriggerType(String body) {
        int triggerType = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            triggerType = jsonObject.optInt("triggerType", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NotifySystemMsgBody handler;
        switch (triggerType) {
            case 1://勋章
                handler = JSON.parseObject(body, NotifyMedalBody.class);
                break;
            case 2://精选
                handler = JSON.parseObject(body, NotifyCommunitySelectionBody.class);
                break;
            case 3://评论被删
                handler = JSON.parseObject(body, NotifyCommunityReplyDeleteBody.class);
                break;
            case 4://原动态删除
                handler = JSON.parseObject(body, NotifyCommunityFeedDeleteBody.class);
                break;
            // Trigger types 5 and 6 share the report body class.
            case 5:
            case 6:
                handler = JSON.parseObject(body, NotifyCommunityReportBody.class);
                break;
            default://没有类型数据的也按老逻辑解析
                handler = JSON.parseObject(body, NotifySystemMsgOldBody.class);
                break;
        }
        return handler;
    }

    /**
     * Only messages whose device type is 43 are parsed. For every other device type, or for an
     * unmatched body "type", this returns null and convertMessage falls back to NotifyUnknowType.
     */
    public NotifySIMMsgBody parseSimMessage(NotifyMsg notifyMsg) {
        int type = -1;
        String body = notifyMsg.getBody();
        try {
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifySIMMsgBody handler = null;
        if (notifyMsg.getDeviceType() != null) {
            if (notifyMsg.getDeviceType().intValue() == 43) {
                switch (type) {
                    case 4://首次入网
                        handler = JSON.parseObject(body, NotifyFirstIntoNet.class);
                        break;
                    case 11://即将到期
                        handler = JSON.parseObject(body, NotifyExpiring.class);
                        break;
                    case 10://流量耗尽
                        handler = JSON.parseObject(body, NotifyOver.class);
                        break;
                    case 9://充值成功
                        handler = JSON.parseObject(body, NotifyGotPay.class);
                        break;
                    case 8://流量恢复
                        handler = JSON.parseObject(body, NotifyRestore.class);
                        break;
                }
                // Builds a DeviceType from the offline device's module and type. The first plugin
                // whose supportList contains an equal DeviceType supplies the device, looked up by
                // deviceId. The search stops at that plugin even if the deviceId is empty.
                if (handler != null && handler.offlineDeviceDTO != null) {
                    DeviceType deviceType = new DeviceType();
                    deviceType.setModule(handler.offlineDeviceDTO.module);
                    deviceType.setType(handler.offlineDeviceDTO.type);
                    for (IPlatformPlugin plugin : platformPlugins) {
                        if (plugin.supportList().contains(deviceType)) {
                            if (!TextUtils.isEmpty(handler.offlineDeviceDTO.deviceId)) {
                                handler.setDevice(plugin.getDevice(handler.offlineDeviceDTO.deviceId));
                            }
                            break;
                        }
                    }
                }
            }
        }
        return handler;
    }

}

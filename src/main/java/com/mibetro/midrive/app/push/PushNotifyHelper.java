/*
 * Turns push payloads into screens. A JSON string is parsed into a CloudNotification, and
 * dispatchNotification routes it by type: type 1 opens MsgDetailActivity for messages addressed to
 * the signed-in user, and type 3 opens an ad page in WebViewActivity. Notification-bar taps arrive
 * through handleNotificationClick. System pushes go through handleSystemPush, which reopens the
 * main page with the notification in its extras so that handlePushOnMainPage can dispatch it
 * there. Parse failures are printed and end handling with nothing shown.
 */
package com.mibetro.midrive.app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainRouter;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.Logger2;

public class PushNotifyHelper {

    public static final String logTag = "d";

    /**
     * Types 1 and 3 get the "see" label and every other type gets the "know" label. notifyType is
     * unboxed by the comparison, so it must not be null.
     */
    public static String getActionText(Context context, Integer notifyType) {
        if (notifyType == 1) {
            return context.getString(R.string.notification_see);
        } else if (notifyType == 2) {
            return context.getString(R.string.notification_know);
        } else if (notifyType == 3) { // 广告
            return context.getString(R.string.notification_see);
        } else {
            return context.getString(R.string.notification_know);
        }
    }

    /**
     * Builds the URL as the configured host, then the goAdvertisementPage path, then the string
     * form of a TokenRequestBody that carries the ad id and category 1.
     */
    private static String buildAdvertisementUrl(final Context context, final String advertisementId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("advertisementId", advertisementId);
        tokenRequestBody.addParam("category", 1);
        return AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + tokenRequestBody;
    }

    public static void handleNotificationClick(Context context, String source, String content) {
        Logger2.debugTag(logTag, "handler click notification bar " + content);

        CloudNotification cloudNotification = null;
        // A malformed payload leaves cloudNotification null, and the method returns without
        // telling the user.
        try {
            cloudNotification = JSON.parseObject(content, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cloudNotification == null) {
            return;
        }

        // Only type 1 raises the unread-count signal. It is posted before dispatch, so the counter
        // rises even when the message later turns out to be expired.
        if (cloudNotification.getType() != null && cloudNotification.getType() == 1) { //消息类型的，未读消息数加1
            LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).postValue(cloudNotification);
        }

        PushNotifyHelper.dispatchNotification(context, cloudNotification);
    }

    /**
     * Sends the whole message to MsgDetailActivity as JSON under "notify_detail". NEW_TASK is
     * needed because context may not be an Activity.
     */
    private static void openMsgDetail(final Context context, NotifyMsg msg) {
        msg.getType();
        Intent intent = new Intent();
        intent.setClass(context, MsgDetailActivity.class);
        intent.putExtra("notify_detail", JSON.toJSONString(msg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null notification or a null type does nothing, and types other than 1 and 3 fall through
     * to the empty default.
     */
    public static void dispatchNotification(final Context context, CloudNotification cloudNotification) {
        if (cloudNotification == null || cloudNotification.getType() == null) {
            return;
        }
        // The token is read once, and only the type 1 branch uses it, to check who owns the
        // message.
        final UserToken token = LoginManager2.getInstance().getUserToken();
        switch (cloudNotification.getType()) {
            case 1:
                NotifyMsg msgInPush = null;
                try {
                    // For type 1, the content field holds a second JSON document, a NotifyMsg,
                    // which is parsed separately.
                    msgInPush = JSON.parseObject(cloudNotification.getContent(), NotifyMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.debugTag("Push", e.toString());
                }
                if (msgInPush == null) {
                    return;
                }
                // The message counts as expired when it has no user id, nobody is signed in, or it
                // belongs to another account. For example, a message for one user tapped while a
                // different user is logged in shows the expired toast instead of the details.
                boolean invalid = msgInPush.getUserId() == null
                        || token == null
                        || !msgInPush.getUserId().equals(token.userID);
                if (invalid) {
                    ToastManager.getInstance().showToast(context, context.getString(R.string.notification_expired));
                } else {
                    openMsgDetail(context, msgInPush);
                }
                break;
            case 3:
                // Starts empty, so a parse failure or a missing advertisementId key reaches the
                // isEmpty check and nothing opens.
                String advertisementId = "";
                try {
                    JSONObject object = JSON.parseObject(cloudNotification.getContent());
                    advertisementId = object.getString("advertisementId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(advertisementId)) {
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", buildAdvertisementUrl(context, advertisementId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Reads back the JSON that handleSystemPush serialized and dispatches it without touching the
     * unread count. Null content returns at once.
     */
    public static void handlePushOnMainPage(Activity activity, String content) {
        if (content == null) {
            return;
        }
        Logger2.debugTag("handlerPushMsgOnMaiPage", " " + content);
        CloudNotification cloudNotification = null;
        try {
            cloudNotification = JSON.parseObject(content, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cloudNotification == null) {
            return;
        }
        PushNotifyHelper.dispatchNotification(activity, cloudNotification);
    }

    /**
     * System pushes carry the CloudNotification fields under body.custom of the outer JSON. A
     * missing body or custom object throws inside the try and ends handling.
     */
    public static void handleSystemPush(Activity activity, String content) {
        Logger2.debugTag(logTag, "handlerSystemPush " + content);

        if (TextUtils.isEmpty(content)) {
            return;
        }
        CloudNotification cloudNotification = null;
        try {
            JSONObject msg = JSON.parseObject(content);
            JSONObject customData = msg.getJSONObject("body").getJSONObject("custom");
            cloudNotification = JSON.parseObject(customData.toString(), CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cloudNotification == null) {
            return;
        }

        // The count is raised here because handlePushOnMainPage, which later dispatches this
        // notification, does not post to the bus.
        if (cloudNotification.getType() != null && cloudNotification.getType() == 1) {
            LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).postValue(cloudNotification);
        }

        // This does not dispatch directly. The notification goes to the main page as JSON under
        // "70maiData", which handlePushOnMainPage reads back.
        Bundle mBundle = new Bundle();
        mBundle.putString("70maiData", JSON.toJSONString(cloudNotification));
        SystemUtils.openActivity(activity, MainRouter.getActivityClass(), mBundle);
    }
}

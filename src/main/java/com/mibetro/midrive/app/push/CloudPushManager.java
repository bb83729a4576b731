/*
 * Receives push messages as JSON and shows them either at once or one at a time from a queue.
 * handlePushMessage parses a CloudNotification; for type 1 it also parses the inner NotifyMsg and
 * drops it unless it belongs to the logged-in user. Inner types 6 and 7 go to sendNow, and
 * everything else goes to enqueueNotification. handleNext takes the head of the queue, waits for a
 * resumed activity and shows a medal dialog or a NotificationDialog, and each dismissal calls
 * handleNext again, so the queue drains serially. hasPushTaskRunning marks that this chain is
 * active; the queue and the flags are plain fields without locking.
 */
package com.mibetro.midrive.app.push;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.medal.MedalGetDialog;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.app.view.NotificationDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>Description:</b> 云推管理
 * <p>
 */
public class CloudPushManager {

    /**
     * Log tag for every debug line written here.
     */
    public static final String TAG = "b";

    /**
     * hashCode of the activity that last showed a queued notification; it stays 0 until the first
     * one is shown.
     */
    private int lastTopActivityCode;
    /**
     * FIFO queue: items are appended at the end and taken from index 0.
     */
    private final List<CloudNotification> notificationQueue = new ArrayList<>();
    /**
     * Set when enqueueNotification starts the chain, and cleared only when handleNext finds the
     * queue empty.
     */
    private boolean hasPushTaskRunning = false;

    /**
     * Holder idiom: the JVM creates the instance on first access to the holder class, with
     * thread-safe class initialization.
     */
    private static class SingletonHolder {
        private static final CloudPushManager instance = new CloudPushManager();

        private static CloudPushManager getInstance() {
            return instance;
        }

    }

    private CloudPushManager() {
    }

    public static CloudPushManager getInstance() {
        return SingletonHolder.getInstance();
    }

    private void handleNext() {
        AppLogger.debugTag(TAG, "handlerNext  list " + notificationQueue.size() + " hasPushTaskRunning " + hasPushTaskRunning);
        if (notificationQueue.size() > 0) {

            // The item leaves the queue before it is shown, so a dropped or skipped item is not
            // retried.
            final CloudNotification notification = notificationQueue.remove(0);
            // Registered for RESUMED below, so the item is shown in whichever activity comes to
            // the front.
            ResultCallback<CustomActivity, Lifecycle.State> next = new ResultCallback<CustomActivity, Lifecycle.State>() {
                @Override
                public void onResult(final CustomActivity currentActivity, Lifecycle.State state) throws Exception {
                    // Unregisters itself first so a later resume does not show the same
                    // notification again.
                    ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, this);
                    lastTopActivityCode = currentActivity.hashCode();

                    // For type 1 the content is a JSON NotifyMsg, which decides whether a medal
                    // dialog is used.
                    if (notification.getType() == 1) {
                        NotifyMsg msg;
                        try {
                            msg = new Gson().fromJson(notification.getContent(), NotifyMsg.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            msg = null;
                        }
                        // A content that cannot be parsed skips this item and moves straight to
                        // the next, keeping the chain alive.
                        if (msg == null) {
                            AppLogger.debugTag(TAG, " handlerNext  msg is null");
                            handleNext();
                            return;
                        }

                        final NotifyMsgHandler handler = NotifyMsgConverter.getInstance(currentActivity).convertMessage(msg);
                        // Medal handlers get the medal dialog; other type 1 messages fall through
                        // to the generic dialog.
                        if (handler instanceof NotifyMedalBody) {
                            //弹勋章获取提醒弹窗
                            ImageUtils2.loadUrlIntoBitmap(currentActivity, ((NotifyMedalBody) handler).getUrl(), 0, 0, new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) {
                                    // If the activity went away during the load, the item is
                                    // dropped and the chain moves on instead of stalling.
                                    if (currentActivity.isDestroyed() || currentActivity.isFinishing()) {
                                        handleNext();
                                        return;
                                    }
                                    MedalGetDialog dialog = new MedalGetDialog();
                                    dialog.setDescription(notification.getTitle());
                                    dialog.setDate(notification.getText());
                                    dialog.setMedalBitmap(bitmap);
                                    // With one argument, this calls the handler's
                                    // handleOnClick(Context) overload.
                                    dialog.setConfirmListener(view -> handler.handleOnClick(currentActivity));
                                    // Dismissal is what advances the queue; without it, the
                                    // remaining items would wait forever.
                                    dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            AppLogger.debugTag(TAG, " handlerNext GetMedalDialog  onDismiss handle next");
                                            handleNext();
                                        }
                                    });
                                    dialog.showIn(currentActivity.getSupportFragmentManager());
                                    AppLogger.debugTag(TAG, " handlerNext GetMedalDialog  show");

                                }
                            });
                            // Stops here so that the generic dialog is not shown as well.
                            return;
                        }
                    }
                    // Used for every non-type-1 notification and for type 1 messages that are not
                    // medals.
                    NotificationDialog dialog = new NotificationDialog(currentActivity);
                    dialog.setTitleText(notification.getTitle());
                    dialog.setContentText(notification.getText());
                    dialog.setPositiveAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PushNotifyHelper.dispatchNotification(currentActivity, notification);
                        }
                    }, PushNotifyHelper.getActionText(currentActivity, notification.getType()));
                    // As with the medal dialog, each dismissal shows the next queued item.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AppLogger.debugTag(TAG, "handlerNext NotificationDialog onDismiss handle next");
                            handleNext();
                        }
                    });
                    dialog.show();
                    // Gives the activity a reference to the dialog that is showing.
                    currentActivity.setCurrentDialog(dialog);
                    AppLogger.debugTag(TAG, "handlerNext NotificationDialog show");
                }
            };
            ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, next);


        } else {
            // The chain ends here; the next enqueueNotification call sees false and starts it
            // again.
            hasPushTaskRunning = false;
            AppLogger.debugTag(TAG, " handlerNext  no push task");
        }

    }

    /**
     * The decision rests on msgType alone: 6 and 7 return true and the handler is not consulted.
     */
    private boolean isSendImmediately(int msgType, NotifyMsgHandler notifyMsgHandler) {
        if (msgType == 6) {
            return true;
        } else if (msgType == 7) {
            return true;
        }
        return false;
    }

    private void enqueueNotification(Context context, CloudNotification notification) {
        // The item is queued in every case; what follows only decides whether to start the chain.
        notificationQueue.add(notification);
        Reference resumedActivityRef = ActivityManager.getInstance().getResumedActivityRef();
        AppLogger.debugTag(TAG, "sendWait  list " + notificationQueue.size()
                + " has run " + hasPushTaskRunning
                + "last top act code " + lastTopActivityCode
                + " current top" + ((resumedActivityRef != null && resumedActivityRef.get() != null) ? " :: " + ((CustomActivity) resumedActivityRef.get()).hashCode() : " "));
        // While a chain runs, the new item waits for the current dialog to be dismissed; only
        // lastTopActivityCode is refreshed.
        if (hasPushTaskRunning) {
            if (resumedActivityRef != null && resumedActivityRef.get() != null) {
                // For example, if the last dialog was shown in an activity with code 1234 and
                // another activity is now resumed, the stored code is replaced by the new
                // activity's code.
                if (lastTopActivityCode > 0 && lastTopActivityCode != ((CustomActivity) resumedActivityRef.get()).hashCode()) {
                    AppLogger.debugTag(TAG, "sendWait running not a same activity need re handle");
                    lastTopActivityCode = ((CustomActivity) resumedActivityRef.get()).hashCode();
                }
            }
            return;
        }
        // Marks the chain as running before handleNext, so a call made meanwhile only queues its
        // item.
        hasPushTaskRunning = true;
        handleNext();
    }

    public void handlePushMessage(Context context, String pushSource, String message) {
        AppLogger.debugTag(TAG, "handlerPushMsg " + message);
        CloudNotification notification;
        try {
            // Parsed with fastjson. A parse failure or a null type makes the whole message be
            // ignored.
            notification = JSON.parseObject(message, CloudNotification.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            notification = null;
        }
        if (notification != null && notification.getType() != null) {
            if (notification.getType() == 1) {
                UserToken userToken = LoginManager2.getInstance().getUserToken();
                NotifyMsg msg;
                try {
                    msg = new Gson().fromJson(notification.getContent(), NotifyMsg.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = null;
                }
                if (msg == null) {
                    return;
                }
                // A missing user id, no login, or a different user shows an expired toast and
                // drops the message, and the count event below is not posted.
                if (msg.getUserId() == null || userToken == null || !msg.getUserId().equals(userToken.userID)) {
                    ToastManager.getInstance().showToast(context, context.getString(R.string.notification_expired));
                    return;
                }
                final NotifyMsgHandler handler = NotifyMsgConverter.getInstance(context).convertMessage(msg);
                // Inner types 6 and 7 bypass the queue; all other types wait their turn.
                if (isSendImmediately(msg.getType(), handler)) {
                    sendNow(context, notification, msg.getType(), handler);
                } else {
                    enqueueNotification(context, notification);
                }
                // Posted for every type 1 message that passes the user check, whether it was sent
                // now or queued.
                LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).postValue(notification);
            } else {
                // Non-type-1 notifications are queued without any user check.
                enqueueNotification(context, notification);
            }
        }
    }

    public void sendNow(final Context context, final CloudNotification notification, final int type, final NotifyMsgHandler msgHandler) {
        ResultCallback<CustomActivity, Lifecycle.State> next = new ResultCallback<CustomActivity, Lifecycle.State>() {
            @Override
            public void onResult(final CustomActivity currentActivity, Lifecycle.State state) throws Exception {
                AppLogger.debugTag(TAG, "sendNow " + (notification != null ? notification.getContent() : ""));
                // Community messages are handled before the type check; a type 7 message that is
                // not from the community shows nothing.
                if (msgHandler instanceof NotifyCommunityMsgBody) {
                    handleCommunityMsg(currentActivity, (NotifyCommunityMsgBody) msgHandler);
                } else if (type == 6) {
                    showSnackbar(currentActivity, notification);
                }
            }
        };
        // The listener is removed right after it is added, so it stays registered for no later
        // resume; the callback has effect only if it is invoked during the add.
        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, next);
        ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, next);
    }

    private void showSnackbar(final CustomActivity context, final CloudNotification notification) {
        String msg = notification.getText();
        String goStr = context.getString(R.string.notify_check);
        View rootView = context.findViewById(android.R.id.content);
        // Without a content view there is nothing to anchor the snackbar, so nothing is shown.
        if (rootView == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        snackbar.setAction(goStr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushNotifyHelper.dispatchNotification(context, notification);
            }
        });
        // Caps the message at two lines and ends it with an ellipsis when it is longer.
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbarTextView != null) {
            snackbarTextView.setMaxLines(2);
            snackbarTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        snackbar.getView().setBackground(ContextCompat.getDrawable(context, R.drawable.bg_dascam_enent_toast));
        snackbar.show();
    }

    /**
     * Reached from sendNow for community messages, ahead of the type-based snackbar.
     */
    public void handleCommunityMsg(final CustomActivity activity, final NotifyCommunityMsgBody notifyCommunityMsgBody) {
        notifyCommunityMsgBody.getPushText(activity);
        if (notifyCommunityMsgBody.getUserInfo() != null) {
            String faceImageUrl = notifyCommunityMsgBody.getUserInfo().faceImageUrl;
            if (!TextUtils.isEmpty(faceImageUrl)) {
            }
        }

    }
}

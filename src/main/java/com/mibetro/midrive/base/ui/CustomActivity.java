/*
 * Base activity that runs callbacks only while it is started or resumed, and otherwise queues them
 * until onStart or onResume. It also drives runtime permission requests.
 * checkAndRequestPermissions drops permissions that are already granted, and on Android 13 it also
 * drops storage permissions. requestPermissionsWithRationale then either shows an explanation
 * dialog or calls the system request directly. onRequestPermissionsResult runs the stored
 * pendingAction or cancelAction, or shows a denial dialog that links to app settings.
 * pendingAction and cancelAction are shared state: they are set just before a system request and
 * read when its result arrives. handler must exist, as created in onCreate, before any of these
 * methods run.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.fragmentation.SupportActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.view.TwoLineDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import callback.ActionCallback;
import io.reactivex.functions.Action;

public class CustomActivity extends SupportActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Assigned in onCreate, so it is null before that. Any call that reaches runWhenActive or the
     * permission retry earlier would throw a NullPointerException.
     */
    public Handler handler;
    /**
     * Only registered through setCurrentDialog. If it is still showing, onDestroy dismisses it.
     */
    private Dialog currentDialog;

    /**
     * Stored just before ActivityCompat.requestPermissions and consumed in
     * onRequestPermissionsResult. A newer request overwrites the previous pair.
     */
    private Action pendingAction;
    private Action cancelAction;
    /**
     * Holds callbacks that runWhenActive received while the lifecycle was below STARTED. It is
     * drained by runPendingActions after onStart and onResume.
     */
    private final ConcurrentLinkedQueue<Action> pendingActions = new ConcurrentLinkedQueue<>();
    /**
     * onRequestPermissionsResult ignores results carrying any other request code, so requests made
     * elsewhere with a different code are not handled here.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x01;
    /**
     * Counts consecutive failed location checks in requestLocationPermissions. It goes back to 0
     * on success or when the third failure shows the final dialog.
     */
    public int denyCount = 0;
    /**
     * Banner shown at the top while the system permission prompt is open. It is dismissed whenever
     * a result for PERMISSION_REQUEST_CODE arrives.
     */
    private TwoLineDialog tipDialog;
    /**
     * Created lazily on the first direct request and then reused. It keeps the permissions array
     * from that first creation.
     */
    private PermissionRetryRunnable retryRunnable;

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity reachable.
     * Posted Runnables run directly on the main looper and never reach handleMessage. Only plain
     * messages are forwarded, and only while the activity is alive and not finishing.
     */
    private static class WeakHandler extends Handler {

        WeakReference<CustomActivity> activityRef;

        private WeakHandler(CustomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            CustomActivity activity;
            if (this.activityRef != null) {
                activity = this.activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleCustomMessage(message);
                }
            }

        }
    }

    /**
     * Returns false unconditionally in this class.
     */
    public boolean isAutoCheckEnabled() {
        return false;
    }

    /**
     * Empty hook that WeakHandler calls for each plain message delivered while the activity is not
     * finishing.
     */
    public void handleCustomMessage(Message message) {

    }

    public void showSnackById(@StringRes final int res) {
        showSnack(getString(res));
    }

    /**
     * Uses the application context, so the toast is not bound to this activity's window.
     */
    public void showSnack(String message) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), message);
    }

    /**
     * Succeeds only if both coarse and fine location are granted and system location is on.
     * Otherwise denyCount grows: the first and second failures go on to the permission request,
     * and the third shows a plain message dialog instead and resets the count. For example, three
     * calls with location off give count 1 (request), 2 (request), then 3 (dialog, count 0).
     */
    public void requestLocationPermissions(final String tag, final String message, final String setMsg, final Action action, final Action cancel) {
        /*
           检测地理位置权限
         */
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (hasPermission && SystemUtils.isLocationEnabled(this)) {
            runWhenActive(action);
            denyCount = 0;
        } else {
            denyCount++;
            if (denyCount >= 3) {
                denyCount = 0;
                MessageDialog md = new MessageDialog(this);
                md.setMessage(message);
                md.setSingleButton(getString(R.string.know), null);
                md.show();
                return;
            }
            // Runs after the permissions are granted, but location services may still be off. In
            // that case a settings dialog is shown and action is not run.
            checkAndRequestPermissions(tag, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    if (!SystemUtils.isLocationEnabled(CustomActivity.this)) {
                        MessageDialog md = new MessageDialog(CustomActivity.this);
                        md.setMessage(setMsg);
                        md.setLeftButton(getString(R.string.cancel), null);
                        md.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtils.openLocationSettings(CustomActivity.this);
                            }
                        });
                        md.show();
                        return;
                    }
                    runWhenActive(action);
                }
            }, cancel, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Checks only the system location switch, not the permissions. When it is off, the user is
     * sent to location settings and action is dropped rather than queued.
     */
    public void ensureLocationEnabled(final Action action, String setMsg) {
        if (SystemUtils.isLocationEnabled(this)) {
            runWhenActive(action);
        } else {
            MessageDialog md = new MessageDialog(this);
            md.setMessage(setMsg);
            md.setLeftButton(getString(R.string.cancel), null);
            md.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.openLocationSettings(CustomActivity.this);
                }
            });
            md.show();
        }
    }

    /**
     * A null or empty permissions array runs action straight away. Each remaining permission is
     * filtered, and only the ungranted ones go to the request step.
     */
    public void checkAndRequestPermissions(final String tag, final Action action, final Action cancel, final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            runWhenActive(action);
        } else {
            List<String> requestList = new ArrayList<>();
            for (String permission : permissions) {
                    // android 13 起不再需要申请读写存储权限
                if (SystemUtils.getTargetSdkVersion() >= 33
                        && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            continue;
                        }
                        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AppLogger.errorTag("CustomActivity", "TargetSdkVersion >= 33 app no need read storage permission " + permission);
                            continue;
                        }
                }
                // The empty branch means granted permissions are simply not collected.
                if (ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                } else {
                    AppLogger.debugTag("CustomActivity", "checkPermissions add permission : " + permission);
                    requestList.add(permission);
                }
            }
            // If every permission was granted or skipped, action runs without any prompt.
            if (!requestList.isEmpty()) {
                requestPermissionsWithRationale(tag, action, cancel, requestList);
            } else {
                runWhenActive(action);
            }
        }
    }

    /**
     * Splits into two paths. One explains first, for permissions the system flags as needing a
     * rationale. The other requests directly and schedules the tip banner.
     */
    private void requestPermissionsWithRationale(String tag, Action action, Action cancel, List<String> requestList) {
        boolean needShowRationale = false;
        List<String> rationaleList = new ArrayList<>();
        for (String permission : requestList) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needShowRationale = true;
                AppLogger.debugTag("nure", "shouldShowRequestPermissionRationale: " + permission);
                rationaleList.add(permission);
            }
        }
        // needShowRationale is true exactly when rationaleList is non-empty, so the two checks
        // agree.
        if (needShowRationale && !rationaleList.isEmpty()) {
            // Show an explanation asynchronously
            String title = getString(R.string.permission_rationale, getPermissionNames(rationaleList));
            // The title and message list only the rationale permissions. The usage tip comes from
            // the first of them.
            String msg = getString(R.string.permission_rationale_tip, SystemUtils.getAppName(this), getPermissionNames(rationaleList), getPermissionTip(rationaleList.get(0)));
            MessageDialog md = new MessageDialog(this);
            md.setDialogTitle(title);
            md.setMessage(msg);
            md.setCancelable(false);
            // With a null cancel the left button has no listener, and no cancel callback is run.
            md.setLeftButton(getString(R.string.cancel), cancel != null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWhenActive(cancel);
                }
            } : null);
            md.setRightButton(getString(R.string.setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pending pair is stored only when the user agrees. The request then
                    // covers the whole requestList, not just the rationale subset.
                    pendingAction = action;
                    cancelAction = cancel;
                    ActivityCompat.requestPermissions(CustomActivity.this, requestList.toArray(new String[requestList.size()]), PERMISSION_REQUEST_CODE);
                }
            });
            md.show();
        } else {
            // No explanation needed; request the permission
            pendingAction = action;
            cancelAction = cancel;
            String[] permissions = requestList.toArray(new String[requestList.size()]);
            // Posted 150 ms ahead, so the banner appears just after the system prompt opens. The
            // cancelled and denied result paths remove it; the all-granted path does not.
            if (retryRunnable == null) {
                retryRunnable = new PermissionRetryRunnable(permissions);
            }
            handler.postDelayed(retryRunnable, 150);
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Convenience entry that passes a null tag to checkAndRequestPermissions.
     */
    public void requestPermissions(final Action action, final Action cancel, final String... permissions) {
        checkAndRequestPermissions(null, action, cancel, permissions);
    }

    private class PermissionRetryRunnable implements Runnable {
        private String[] permissions;

        public PermissionRetryRunnable(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            // Runs on the main thread through handler.postDelayed and shows the banner for the
            // stored permissions.
            showPermissionTipDialog(permissions);
        }

    }


    private void showPermissionTipDialog(final String[] permissions) {
        // 仅特定渠道显示权限用途提示
        long channelId = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
        // The banner is shown only when the application's channel id equals one of these two
        // values.
        if (channelId != 2001001L && channelId != 2001002L) {
            return;
        }

        // The banner sits at the top of the window, offset 44 dp. It describes only
        // permissions[0].
        tipDialog = new TwoLineDialog(this, Gravity.TOP, DensityUtils.dpToPx(44));
        String title = getString(R.string.permission_name_tip_title, getPermissionName(permissions[0]));
        String describe = getPermissionTip(permissions[0]);

        tipDialog.setText(title, describe);
        tipDialog.show();
    }

    /*
      permission 需要细化的权限区分， 读 media images 还是 media video
     */
    private int resolveMediaPermissionType(final String[] permissions) {
        // Scans the array for the two media permissions.
        boolean isMediaImages = false;
        boolean isMediaVideo = false;
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                isMediaImages = true;
            }
            if (permission.equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                isMediaVideo = true;
            }
        }
        // Images and video together give 2, video alone gives 1, images alone gives 0, and neither
        // gives 2.
        if (isMediaImages && isMediaVideo) {
            return 2;
        } else if (!isMediaImages) {
            return isMediaVideo ? 1 : 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        List<String> requestPermissions = new ArrayList<>();
        // If request is cancelled, the result arrays are empty.
        if (permissions.length == 0 || grantResults.length == 0) {
            if (retryRunnable != null) handler.removeCallbacks(retryRunnable);
            runWhenActive(cancelAction);
            pendingAction = cancelAction = null;
            return;
        }
        if (permissions.length > 0) {
            // Collects each permission whose matching grant result is not PERMISSION_GRANTED. For
            // example, [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] yields [RECORD_AUDIO].
            for (int i = 0; i < permissions.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permissions[i]);
                }
            }
        }
        // Only a fully granted request runs pendingAction.
        if (requestPermissions.isEmpty()) {
            runWhenActive(pendingAction);
            pendingAction = cancelAction = null;
        } else {
            // The denial dialog names only the refused permissions. Its right button opens app
            // settings but leaves the pending pair as it is; only the left button runs
            // cancelAction and clears the pair.
            if (retryRunnable != null) handler.removeCallbacks(retryRunnable);
            // 有权限点了拒绝，再次提醒用户
            String title = getString(R.string.permission_rationale, getPermissionNames(requestPermissions));
            String msg = getString(R.string.permission_rationale_tip, SystemUtils.getAppName(this), getPermissionNames(requestPermissions), getPermissionTip(requestPermissions.get(0)));
            MessageDialog dialog = new MessageDialog(this);
            dialog.setDialogTitle(title);
            dialog.setMessage(msg, Gravity.START | Gravity.TOP);
            dialog.setCancelable(false);

            dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelAction != null) {
                        runWhenActive(cancelAction);
                    }
                    pendingAction = null;
                    cancelAction = null;
                }
            });
            dialog.setRightButton(getString(R.string.setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.openAppDetailsSettings(CustomActivity.this);
                }
            });
            dialog.show();

        }
    }

    /**
     * Maps a permission to a display name by group. Storage and media permissions share one name.
     * Unknown permissions are returned unchanged, so callers never get null for a non-null input.
     */
    public String getPermissionName(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return getString(R.string.permission_name_read_dcim);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return getString(R.string.permission_name_camera);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return getString(R.string.permission_name_location);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                || Manifest.permission.CALL_PHONE.equals(permission)
                || Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            return getString(R.string.permission_name_phone);
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)
                || Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return getString(R.string.permission_name_contacts);
        } else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission) || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission)
                || Manifest.permission.BLUETOOTH_CONNECT.equals(permission) || Manifest.permission.NEARBY_WIFI_DEVICES.equals(permission)) {
            return getString(R.string.permission_name_bluetooth);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return getString(R.string.permission_name_record_audio);
        } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(permission) || Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                || Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permission)) {
            return getString(R.string.permission_name_read_dcim);
        } else if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            return getString(R.string.permission_name_notify);
        }
        return permission;
    }

    /**
     * Covers fewer groups than getPermissionName. Phone and contacts permissions fall through and
     * return the raw permission string as their tip.
     */
    public String getPermissionTip(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return getString(R.string.permission_name_read_dcim_tip_des);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return getString(R.string.permission_name_camera_tip_des);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return getString(R.string.permission_name_location_tip_des);
        } else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission) || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission)
                || Manifest.permission.BLUETOOTH_CONNECT.equals(permission) || Manifest.permission.NEARBY_WIFI_DEVICES.equals(permission)) {
            return getString(R.string.permission_name_bluetooth_tip_des);
        } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)
                || Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permission)) {
            return getString(R.string.permission_name_read_dcim_tip_des);
        } else if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            return getString(R.string.permission_name_notification_tips);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return getString(R.string.permission_name_record_audio_tip_des);
        }
        return permission;
    }

    /**
     * Names are keys of a HashMap, so permissions sharing a display name appear once. For example,
     * coarse plus fine location gives a single location name. Order follows HashMap iteration. A
     * null or empty list returns null.
     */
    public String getPermissionNames(List<String> permissions) {
        Map<String, String> permissionMap = new HashMap<>();
        if (permissions != null && permissions.size() > 0) {
            for (String permission : permissions) {
                permissionMap.put(getPermissionName(permission), permission);
            }
            StringBuilder result = new StringBuilder();
            for (String n : permissionMap.keySet()) {
                if (result.length() <= 0) {
                    result.append(n);
                } else {
                    result.append(", ").append(n);
                }
            }
            return result.toString();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else in this class posts to it.
        handler = new WeakHandler(this);
        getLifecycle().addObserver(ActivityManager.getInstance().createLifecycleObserver());
        setStatusBarColor(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers draining until after the lifecycle callback returns. onStart and onResume
        // both post, so the later drain usually finds the queue empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                runPendingActions();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                runPendingActions();
            }
        });
    }

    /**
     * Polls until the queue is empty. An exception is printed and the loop moves on to the next
     * action. Actions are run without rechecking the lifecycle state.
     */
    public void runPendingActions() {
        for (; ; ) {
            Action action = pendingActions.poll();
            if (action != null) {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
    }

    /**
     * A null callback is ignored. Otherwise the callback is always posted, so it never runs
     * synchronously even when active. The lifecycle state is checked when the post executes, and
     * below STARTED the callback waits in pendingActions.
     */
    public void runWhenActive(final Action callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ((getLifecycle().getCurrentState() == Lifecycle.State.STARTED
                        || getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)) {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pendingActions.add(callback);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setStatusBarColor(@ColorRes int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public void setCurrentDialog(Dialog currentDialog) {
        this.currentDialog = currentDialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the whole app is in the background, as reported by ActivityManager, is a local
        // broadcast sent with the current time in milliseconds.
        if (ActivityManager.getInstance().isInBackground()) {
            Intent intent = new Intent("com.mibetro.midrive.activity.allbackground");
            intent.putExtra("back_ground_time", System.currentTimeMillis());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog registered through setCurrentDialog so that it does not outlive the
        // activity's window.
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        }
    }

}

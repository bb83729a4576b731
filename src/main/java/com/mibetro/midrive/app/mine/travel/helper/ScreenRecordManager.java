/*
 * Holds static, process-wide state for screen recording: the bound ScreenRecordService, a
 * requested flag and a listener list. The control methods forward to the service only after
 * setService has stored one, so they do nothing before that. requestPermission asks the system for
 * screen-capture consent through MediaProjectionManager when the service has no projection yet,
 * and startRecording later passes the activity result to the service. The notify methods send each
 * recording event to every registered listener in registration order. release stops the
 * projection, drops the service and clears the listeners.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.ScreenRecordService;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordManager {

    /**
     * Read back only by isRecordingRequested; none of the control methods here consult it.
     */
    public static boolean recordingRequested = false;
    private static ScreenRecordService service;

    /**
     * addListener keeps nulls and duplicates out of this list, so each listener is notified at
     * most once per event.
     */
    private static List<RecordStateListener> listeners = new ArrayList<>();

    public static void addListener(RecordStateListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public static void release() {
        // After release the service is null, so pause, resume, start and the other control methods
        // do nothing until setService is called again.
        if (isSupported() && service != null) {
            service.stopProjection();
            service = null;
        }
        if (listeners != null && listeners.size() > 0) {
            listeners.clear();
        }
    }

    public static void pauseRecording() {
        if (isSupported() && service != null) {
            // Only the service is told to reset. Listeners hear of a pause only if something also
            // calls notifyPause.
            service.resetRecording();
        }
    }

    public static String getRecordPath() {
        if (isSupported() && service != null) {
            return service.getRecordFilePath();
        }
        return null;
    }

    public static ScreenRecordService getService() {
        return service;
    }

    public static boolean isServiceRecording() {
        if (isSupported() && service != null) {
            return service.isRecording();
        }
        return false;
    }

    public static boolean isRecordingRequested() {
        return recordingRequested;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void notifyPause() {
        if (listeners.size() > 0) {
            // Listeners are called on the caller's thread, in the order they were added.
            for (RecordStateListener l : listeners) {
                l.onRecordPause();
            }
        }
    }

    public static void notifyStart(String filePath) {
        if (listeners.size() > 0) {
            for (RecordStateListener l : listeners) {
                l.onRecordStart(filePath);
            }
        }
    }

    public static void notifyFinish() {
        if (listeners.size() > 0) {
            for (RecordStateListener l : listeners) {
                l.onRecordFinish();
            }
        }
    }

    public static void removeListener(RecordStateListener l) {
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public static void notifyStop() {
        if (listeners.size() > 0) {
            for (RecordStateListener l : listeners) {
                l.onRecordStop();
            }
        }
    }

    public static void setRecording(boolean recording) {
        recordingRequested = recording;
    }

    public static void setService(ScreenRecordService s) {
        service = s;
    }

    public static void startRecording(int resultCode, Intent data) throws Exception {
        // A call is ignored when no service is set or one is already recording. The projection
        // data is handed over before startRecording, so the service starts with the consent just
        // granted.
        if (isSupported() && service != null && !service.isRecording()) {
            service.setProjectionData(resultCode, data);
            service.startRecording();
        }
    }

    public static void notifyResume() {
        if (listeners.size() > 0) {
            for (RecordStateListener l : listeners) {
                l.onRecordResume();
            }
        }
    }

    public static void resumeRecording() {
        // Restarts using whatever projection the service already holds. No new consent is
        // requested here.
        if (isSupported() && service != null && !service.isRecording()) {
            service.startRecording();
        }
    }

    public static void requestPermission(Activity activity, int requestCode) {
        if (isSupported()) {
            // With no service, or one already recording, this method does nothing and shows no
            // message.
            if (service != null && !service.isRecording()) {
                if (!service.hasProjection()) {
                    MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    if (mpm != null) {
                        Intent intent = mpm.createScreenCaptureIntent();
                        // resolveActivity is checked first, so a device with no activity for the
                        // capture intent gets a toast instead of a failed launch.
                        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // With a projection already granted, recording starts at once without showing
                    // the consent dialog again.
                    service.startRecording();
                }
            }
        } else {
            Toast.makeText(activity, R.string.phone_can_not_support_record, Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void requestScreenCapture(Activity activity, int requestCode) {
        MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mpm != null) {
            Intent intent = mpm.createScreenCaptureIntent();
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void notifyMessage(String message) {
        if (listeners.size() > 0) {
            for (RecordStateListener l : listeners) {
                l.onRecordMessage(message);
            }
        }
    }

    public static void cancelRecording() {
        // Stops only while recording, passing the service a fixed reason string.
        if (isSupported() && service != null && service.isRecording()) {
            service.stopRecording("录制取消");
        }
    }

    /**
     * Callbacks fired by the notify methods; implementations registered through addListener stay
     * in the list until removeListener or release.
     */
    public interface RecordStateListener {
        void onRecordStart(String filePath);

        void onRecordMessage(String message);

        void onRecordStop();

        void onRecordPause();

        void onRecordResume();

        void onRecordFinish();
    }

}

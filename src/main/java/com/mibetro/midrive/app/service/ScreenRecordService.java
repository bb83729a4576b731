/*
 * A bound or started service that records the screen to an MP4 file, using a MediaProjection
 * mirrored through a VirtualDisplay into a MediaRecorder surface. onCreate reads the real display
 * metrics and the map setting. On API levels above 28, onStartCommand shows a foreground
 * notification, builds the projection from the intent extras, registers itself with
 * ScreenRecordManager and starts recording. A main-looper handler ticks once a second, reporting
 * the count. It stops with a status when free space drops below 10 MB or when the count reaches
 * setting.getZoomLevel(). stopRecording tears everything down, deletes recordings shorter than
 * that limit, passes longer ones to downloadFile, and stops the service only if it was started.
 */
package com.mibetro.midrive.app.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.helper.ScreenRecordManager;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.io.File;
import java.io.IOException;

/**
 * 屏幕录制服务子类
 */
public class ScreenRecordService extends Service implements Handler.Callback {

    private static final String TAG = "ScreenRecordService";

    public static final String STATUS_MESSAGE_A = "录制取消";
    /**
     * The tick handler passes this when the elapsed count reaches the limit.
     */
    public static final String STATUS_MESSAGE_B = "录制完成";
    /**
     * The tick handler passes this when free external space drops below 10 MB.
     */
    public static final String STATUS_MESSAGE_C = "存储空间不足";

    public static final String SCREEN_DP_KEY = "ScreenRecordService_screen_dp";

    /**
     * This is the per-second tick, always sent with a 1000 ms delay.
     */
    private static final int MSG_RECORD_TICK = 110;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private Handler handler;

    private Intent projectionData;
    private int resultCode;
    /**
     * These defaults are overwritten by readScreenMetrics in onCreate.
     */
    private int screenDensity = 480;
    private int screenWidth = 1080;
    private int screenHeight = 2260;
    /**
     * This stays 0 until readScreenMetrics runs; it is used as the recorder frame rate.
     */
    private int refreshRate;

    /**
     * This counts ticks, which is seconds recorded while not paused. It is reset to 0 on stop and
     * reset.
     */
    private int elapsedSeconds = 0;
    private boolean recording;
    private String recordFilePath;

    /**
     * Its getZoomLevel value is used here as the recording limit in seconds; it is read once in
     * onCreate.
     */
    private MapSetting setting;

    private void createVirtualDisplay() {
        // This must follow prepareRecorder, because the recorder's input surface is only available
        // after prepare.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * The rate is chosen by height alone; width matters only in the default case. A portrait
     * 1080x2260 screen falls to the default: 4.8 * 1080 * 2260 = 11715840 bps.
     */
    private int calculateBitrate(int width, int height) {
        double referenceRate = 4.8;
        int bitrate;
        switch (height) {
            case 1080:
                bitrate = 10000000;
                break;
            case 720:
                bitrate = 4000000;
                break;
            case 480:
                bitrate = 2000000;
                break;
            case 360:
                bitrate = 1000000;
                break;
            case 240:
                bitrate = 384000;
                break;
            default:
                bitrate = (int) (referenceRate * width * height);
                break;
        }
        return bitrate;
    }

    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Real metrics give the full display size, including system bars.
        display.getRealMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The fractional part is dropped, so 59.94 Hz becomes 59.
        refreshRate = (int) (wm.getDefaultDisplay().getRefreshRate());
    }

    /**
     * This is set only by onStartCommand. A service that is only bound is never stopped by
     * stopRecording.
     */
    private boolean serviceStarted = false;

    private void startForegroundNotification() {
        Notification.Builder b = new Notification.Builder(getApplicationContext())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.screen_is_recording)).setWhen(System.currentTimeMillis());
        // On API 26 and later the notification needs a channel, which is created here before
        // startForeground posts notification 111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setChannelId("notification_id");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = NotificationChannelFactory.createChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        startForeground(111, b.build());
    }

    /**
     * This replaces the path with the file delivered by downloadFile after a completed recording.
     */
    private void setRecordFile(File file) throws Exception {
        recordFilePath = file.getAbsolutePath();
        AppLogger.debug("===> mRecordFilePath:" + recordFilePath);
    }

    private void prepareRecorder() throws IOException, IllegalStateException {
        // The output is named after the current millisecond time in the files root.
        String localPath = new File(FileUtil.getFilesRootPath(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recordFilePath = localPath;
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // reset returns the recorder to its initial state. The setters then follow the order
        // MediaRecorder requires: source, then format, then output and encoding settings, then
        // prepare.
        mediaRecorder.reset();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(localPath);
        mediaRecorder.setVideoSize(screenWidth, screenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(calculateBitrate(screenWidth, screenHeight));
        mediaRecorder.setVideoFrameRate(refreshRate);
        mediaRecorder.prepare();
    }


    /**
     * These overrides only call super. The callback is registered in onStartCommand and
     * unregistered on stop or destroy.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onCapturedContentResize(int width, int height) {
            super.onCapturedContentResize(width, height);
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {
            super.onCapturedContentVisibilityChanged(isVisible);
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };

    /**
     * This is set once stopRecording's normal path has stopped and unregistered the projection, so
     * onDestroy skips unregistering.
     */
    private boolean projectionStopped;

    public void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * This tears down the projection and recorder and clears the pending ticks, but it does not
     * delete the file, notify listeners or stop the service. projectionData is cleared, so a later
     * startRecording needs setProjectionData first.
     */
    public void resetRecording() {
        stopProjection();
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        projectionData = null;
        recording = false;
        elapsedSeconds = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECORD_TICK:
                // Free space is compared in whole MB through integer division, so 9.9 MB counts as
                // 9 and stops the recording.
                if (FileUtil.getExternalAvailableSize() / 1024 / 1024 < 10) {
                    stopRecording(STATUS_MESSAGE_C);
                    elapsedSeconds = 0;
                    return true;
                }
                ++elapsedSeconds;
                ScreenRecordManager.notifyStart(String.valueOf(elapsedSeconds));
                // Ticks reschedule only while the count is below the limit. If the count is
                // already past it, for example with a limit of 0, neither branch runs and ticking
                // ends without a stop.
                if (elapsedSeconds < setting.getZoomLevel()) {
                    handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000);
                } else if (elapsedSeconds == setting.getZoomLevel()) {
                    stopRecording(STATUS_MESSAGE_B);
                    elapsedSeconds = 0;
                }
                return true;
            default:
                break;
        }
        return true;
    }

    public boolean hasProjection() {
        // Both the projection and its permission data must be present.
        return mediaProjection != null && projectionData != null;
    }

    public boolean isRecording() {
        return recording;
    }

    public void pauseRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.pause();
            // Dropping the pending tick freezes the count while paused, and resume schedules a
            // fresh one-second tick.
            handler.removeMessages(MSG_RECORD_TICK);
        }
    }

    public void resumeRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.resume();
            handler.removeMessages(MSG_RECORD_TICK);
            handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000);
        }
    }

    /**
     * The projection is obtained immediately from the permission result, for callers that bind
     * rather than start the service.
     */
    public void setProjectionData(int resultCode, Intent data) {
        this.resultCode = resultCode;
        projectionData = data;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            mediaProjection = projectionManager.getMediaProjection(this.resultCode, projectionData);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ScreenRecordBinder();
    }

    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recording = false;
        mediaRecorder = new MediaRecorder();
        // The handler runs on the main looper with this service as callback, so handleMessage and
        // the projection callbacks run on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
        readScreenMetrics();
        setting = MapSettingStore.getInstance().getMapSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is unregistered here only if stopRecording has not already done so.
        if (mediaProjection != null && !projectionStopped) {
            mediaProjection.unregisterCallback(projectionCallback);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStarted = true;
        // At API level 28 and below this only flags the service as started. Recording must then go
        // through the binder with setProjectionData and startRecording.
        if (Build.VERSION.SDK_INT > 28) {
            startForegroundNotification();
            // The "code" and "data" extras carry the screen-capture permission result; the code
            // defaults to -1.
            resultCode = intent.getIntExtra("code", -1);
            projectionData = intent.getParcelableExtra("data");
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            if (null != projectionManager && mediaProjection == null) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
            }
            mediaProjection.registerCallback(projectionCallback, handler);

            // The first running instance is the one registered with ScreenRecordManager.
            if (ScreenRecordManager.getService() == null) {
                ScreenRecordManager.setService(this);
            }

            if (!isRecording()) {
                startRecording();
            }
        }
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the extras are read again.
        return START_REDELIVER_INTENT;
    }


    public boolean startRecording() {
        if (recording) {
            return false;
        }
        if (mediaProjection == null) {
            // stopRecording nulls the projection but keeps its data, so a new one can be built
            // from the stored result.
            mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
        }
        try {
            prepareRecorder();
        } catch (Exception e) {
            ScreenRecordManager.notifyPause();
            return false;
        }
        createVirtualDisplay();
        try {
            mediaRecorder.start();
            ScreenRecordManager.notifyResume();
            handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000);
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @SuppressLint("CheckResult")
    public boolean stopRecording(String msg) {
        if (!recording) {
            return false;
        }
        recording = false;
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            virtualDisplay.release();
            mediaProjection.stop();
            projectionStopped = true;
            mediaProjection.unregisterCallback(projectionCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        }
        mediaProjection = null;
        handler.removeMessages(MSG_RECORD_TICK);
        ScreenRecordManager.notifyMessage(msg);
        // The count here is the last reported value. Cancelled or low-storage stops below the
        // limit delete the file, and only recordings that reached the limit are handed to
        // downloadFile.
        if (elapsedSeconds < setting.getZoomLevel()) {
            FileUtil.deleteRecursively(new File(recordFilePath));
        } else {
            File file = new File(recordFilePath);
            MiDrive.getInstanceFrom(this).downloadFile(file.getAbsolutePath(), true).subscribe(file1 -> setRecordFile(file1), RxSchedulers.ignoreErrorConsumer);
        }
        elapsedSeconds = 0;
        // stopForeground(true) also removes the recording notification.
        if (serviceStarted) {
            stopForeground(true);
            stopSelf();
        }
        return true;
    }
}

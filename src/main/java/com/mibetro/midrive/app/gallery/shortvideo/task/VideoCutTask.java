/*
 * Cuts a video from its start up to a given end time at a chosen playback speed, and reports
 * progress and the outcome through a CommandCallback on the main thread. run() blocks on
 * VideoUtils.cutFileWithSpeed, while a Handler bound to the main looper polls
 * VideoUtils.getCutProgress every 50 ms. When the cut finishes, the worker posts success or
 * failure to the same handler, which stops the polling and calls the callback.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.gallery.shortvideo.ShortVideoTrimFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

import tv.danmaku.ijk.media.viewer.VideoUtils;

//视频剪切功能
public class VideoCutTask implements Runnable {
    /**
     * These are the message codes between run() and ProgressHandler. run() only sends them, and
     * every callback call happens when the handler processes them.
     */
    private static final int MSG_PROGRESS = 0x1;
    private static final int MSG_SUCCESS = 0x2;
    private static final int MSG_FAILURE = 0x3;

    private Context context;
    private Handler handler;
    private FFmpegServiceClient.CommandCallback callback;

    private String inputPath;
    private String outputPath;
    private ShortVideoTrimFragment.PlaySpeed speed;
    private long endTimeMs;

    public VideoCutTask(Context context, FFmpegServiceClient.CommandCallback callback,
                        String inputPath, String outputPath, ShortVideoTrimFragment.PlaySpeed speed, long endTimeMs){
        this.context = context;
        // The handler is bound to the context's main looper, so callbacks run on the main thread
        // whichever thread calls run().
        handler = new ProgressHandler(this.context.getMainLooper());
        this.callback = callback;

        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speed = speed;
        this.endTimeMs = endTimeMs;
    }

    @Override
    public void run(){
        // Clears any pending poll, such as one left by an earlier run() of this task, then
        // schedules the first poll 50 ms ahead so progress keeps flowing while the cut below
        // blocks.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 50L);
        try {
            double speedReal;
            // slow gives 0.5 and fast gives 2.0; any other value, including null, gives 1.0.
            if(speed == ShortVideoTrimFragment.PlaySpeed.slow){
                speedReal = 0.5;
            }else if(speed == ShortVideoTrimFragment.PlaySpeed.fast){
                speedReal = 2.0f;
            }else{
                speedReal = 1f;
            }
            // The cut spans from 0 to endTimeMs in seconds, so 15500 ms gives 15.5.
            double target = endTimeMs / 1000f;
            boolean isRt = VideoUtils.cutFileWithSpeed(inputPath, outputPath, 0, target, speedReal);

            AppLogger.errorTag("***", "FFMPEG cut_file:" + isRt);
            handler.sendEmptyMessage(isRt ? MSG_SUCCESS : MSG_FAILURE);
        } catch (Exception e) {
            // A cut that throws an exception is reported as a failure too, so the callback still
            // receives onFailure.
            handler.sendEmptyMessage(MSG_FAILURE);
        }
    }

    /**
     * Processes messages on the main looper. Progress messages reschedule themselves while
     * progress is below 100. Because the looper is a single thread, removing pending progress
     * messages on success or failure means no onProgress arrives after the final callback.
     */
    public class ProgressHandler extends Handler {
        public ProgressHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PROGRESS:
                    // Poll the cut progress every 50 ms until it reaches 100
                    int currPro = VideoUtils.getCutProgress();
                    // callback may be null. Every call to it is guarded, and polling carries on
                    // regardless.
                    if(callback != null) {
                        callback.onProgress(currPro);
                    }
                    // At 100 the polling stops by itself, but the final callback still waits for
                    // the worker's result message.
                    if(currPro < 100) {
                        handler.removeMessages(MSG_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 50L);
                    }
                    break;
                case MSG_SUCCESS:
                    handler.removeMessages(MSG_PROGRESS);
                    if(callback != null) {
                        callback.onSuccess();
                    }
                    break;
                case MSG_FAILURE:
                    handler.removeMessages(MSG_PROGRESS);
                    if(callback != null) {
                        callback.onFailure();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

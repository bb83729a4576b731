/*
 * Builds one ffmpeg command that rescales the video track's presentation timestamps by a factor
 * chosen from the play speed, and hands it to FFmpegServiceClient with the caller's callback. run
 * only assembles the argument array, logs it and starts the command, so any result or failure
 * reaches the caller through that callback.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.gallery.shortvideo.ShortVideoTrimFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

//视频播放加速或减速
public class VideoSpeedTask implements Runnable {
    private final Context context;
    private final FFmpegServiceClient.CommandCallback callback;
    private final String inputPath;
    private final String outputPath;
    private final ShortVideoTrimFragment.PlaySpeed speed;
    private final long durationMs;

    /**
     * Re-times the video track (the audio is dropped; AudioSpeedTask handles it): slow plays at
     * half speed, fast at double, anything else unchanged. durationMs is the input's length.
     */
    public VideoSpeedTask(Context context, FFmpegServiceClient.CommandCallback callback, String inputPath, String outputPath,
                          ShortVideoTrimFragment.PlaySpeed speed, long durationMs) {
        this.context = context;
        this.callback = callback;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speed = speed;
        this.durationMs = durationMs;
    }

    @Override
    public void run() {
        // setpts multiplies each frame's presentation timestamp. With 2.0 a frame at 1 s moves to
        // 2 s, so a 10 s clip lasts 20 s, and with 0.5 it lasts 5 s. Any other speed, null
        // included, takes the plain PTS branch and keeps the timing.
        String filter;
        if (speed == ShortVideoTrimFragment.PlaySpeed.slow) {
            filter = "setpts=2.0*PTS";
        } else if (speed == ShortVideoTrimFragment.PlaySpeed.fast) {
            filter = "setpts=0.5*PTS";
        } else {
            filter = "setpts=PTS";
        }
        // -y lets ffmpeg overwrite an existing file at outputPath without prompting.
        String[] command = new String[]{"ffmpeg", "-i", inputPath, "-filter:v", filter, "-an", outputPath, "-y"};
        AppLogger.errorTag("***", "*******FFMPEG Command (" + durationMs + " ms):" + JSON.toJSONString(command));
        FFmpegServiceClient.runCommand(context, command, callback);
    }
}

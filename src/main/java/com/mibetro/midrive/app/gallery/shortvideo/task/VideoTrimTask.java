/*
 * Builds one ffmpeg command that cuts a time range out of a video, and hands it to
 * FFmpegServiceClient with the caller's callback. execute formats the range, logs the command and
 * starts it, and the callback receives the outcome.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

import java.util.Locale;

//截取视频片段
public class VideoTrimTask {
    private final Context context;
    private final FFmpegServiceClient.CommandCallback callback;
    private final String inputPath;
    private final String outputPath;
    private final long startMs;
    private final long endMs;
    private final boolean encodeAudio;

    /**
     * Cuts [startMs, endMs) out of the input without re-encoding the video. With encodeAudio the
     * audio track is re-encoded to AAC, otherwise it is copied.
     */
    public VideoTrimTask(Context context, FFmpegServiceClient.CommandCallback callback, String inputPath, String outputPath,
                         long startMs, long endMs, boolean encodeAudio) {
        this.context = context;
        this.callback = callback;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.encodeAudio = encodeAudio;
    }

    public void execute() {
        // Times are passed as seconds with three decimals in Locale.US, so the decimal separator
        // stays a dot. For example, startMs 1500 and endMs 4250 give -ss 1.500 and -t 2.750.
        String start = String.format(Locale.US, "%.3f", startMs / 1000.0);
        String duration = String.format(Locale.US, "%.3f", (endMs - startMs) / 1000.0);
        // -ss placed before -i seeks in the input. -avoid_negative_ts make_zero shifts the output
        // timestamps so they start at zero.
        String[] command = new String[]{"ffmpeg", "-ss", start, "-i", inputPath, "-t", duration, "-c:v", "copy",
                "-c:a", encodeAudio ? "aac" : "copy", "-avoid_negative_ts", "make_zero", outputPath, "-y"};
        AppLogger.errorTag("***", "*******FFMPEG Command:" + JSON.toJSONString(command));
        FFmpegServiceClient.runCommand(context, command, callback);
    }
}

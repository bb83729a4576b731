/*
 * Combines the video from one file and the audio from another into a single output with ffmpeg,
 * runs the command through FFmpegServiceClient and reports through the supplied CommandCallback.
 * All arguments are fixed in the constructor; execute() builds, logs and runs the command.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

//合成视频轨和音轨
public class MuxAudioVideoTask {
    private Context context;
    private String inputVideoPath;
    private String inputAudioPath;
    private String outputPath;

    private FFmpegServiceClient.CommandCallback callback;

    public MuxAudioVideoTask(Context context, FFmpegServiceClient.CommandCallback callback,
                             String inputVideoPath, String inputAudioPath, String ouputPath){
        this.context = context;
        this.callback = callback;
        this.inputVideoPath = inputVideoPath;
        this.inputAudioPath = inputAudioPath;
        this.outputPath = ouputPath;
    }

    public void execute(){
        // Both codecs are copied, so no re-encoding takes place and the output container must
        // accept the input streams as they are. The video file is given as the first input.
        String[] command = new String[]{"ffmpeg", "-i", inputVideoPath, "-i", inputAudioPath,
                "-vcodec", "copy", "-acodec", "copy", outputPath, "-y"};

        AppLogger.errorTag("***", "*******FFMPEG Command:" + JSON.toJSONString(command));
        FFmpegServiceClient.runCommand(context, command, callback);
    }
}

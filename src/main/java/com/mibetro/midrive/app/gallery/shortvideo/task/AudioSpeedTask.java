/*
 * Builds an ffmpeg command that changes only the audio tempo of a file and passes it to
 * FFmpegServiceClient, which reports back through the caller's CommandCallback. The constructor
 * stores every input, and execute() builds, logs and runs the command.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.gallery.shortvideo.ShortVideoTrimFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

//音频播放加速或减速
public class AudioSpeedTask {
    private Context context;
    private String inputPath;
    private String outputPath;
    private ShortVideoTrimFragment.PlaySpeed speed;

    private FFmpegServiceClient.CommandCallback callback;

    public AudioSpeedTask(Context context, FFmpegServiceClient.CommandCallback callback,
                          String inputPath, String outputPath, ShortVideoTrimFragment.PlaySpeed speed){
        this.context = context;
        this.callback = callback;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speed = speed;
    }

    public void execute(){
        String ouput;
        // slow maps to half tempo and fast to double; any other value, including null, keeps the
        // tempo unchanged. At 0.5 a 10 s track plays for 20 s.
        if(speed == ShortVideoTrimFragment.PlaySpeed.slow){
            ouput = "atempo=0.5";
        }else if(speed == ShortVideoTrimFragment.PlaySpeed.fast){
            ouput = "atempo=2.0";
        }else{
            ouput = "atempo=1";
        }

        // -vn drops any video stream, so the output holds only AAC-encoded audio.
        String[] command = new String[]{"ffmpeg", "-i", inputPath, "-filter:a", ouput, "-acodec", "aac", "-vn", outputPath, "-y"};
        AppLogger.errorTag("***", "*******FFMPEG Command:" + JSON.toJSONString(command));
        FFmpegServiceClient.runCommand(context, command, callback);
    }
}

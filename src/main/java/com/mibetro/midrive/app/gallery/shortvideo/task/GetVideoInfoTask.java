/*
 * Wraps one request for a media file's information: the constructor captures the context, path and
 * VideoInfoCallback, and execute() logs the request and then hands them to
 * FFmpegServiceClient.fetchVideoInfo, which delivers the result to that callback.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;

public class GetVideoInfoTask {
    private String inputPath;
    private Context context;

    private FFmpegServiceClient.VideoInfoCallback callback;

    public GetVideoInfoTask(Context context, String inputPath, FFmpegServiceClient.VideoInfoCallback callback){
        this.context = context;
        this.inputPath = inputPath;
        this.callback = callback;
    }

    public void execute(){
        AppLogger.errorTag("***", "*******FFMPEG Command: getVideoInfo");
        FFmpegServiceClient.fetchVideoInfo(context, inputPath, callback);
    }

}

/*
 * Runs one caller-supplied ffmpeg command on the service's worker thread and reports its progress
 * and outcome to an ICMDListener. A temporary log callback rebuilds whole lines from native log
 * chunks. It takes the total duration from the first valid Duration line and turns each later
 * progress line's time into a percentage. When FFmpegExec returns, the exit code decides between
 * onSuccess and onFailure, and then the log callback is cleared.
 */
package com.mibetro.midrive.remote;

import android.os.RemoteException;
import android.util.Log;

import java.util.regex.Matcher;

import tv.danmaku.ijk.media.player.pragma.Pragma;

import callback.Consumer2;

class FFmpegCommandRunnable implements Runnable {

    final FFmpegCMDService service;
    final ICMDListener listener;
    final FFmpegCMDParam param;
    /**
     * Holds a partial log line until a chunk ending in a line break completes it.
     */
    StringBuilder buffer;
    /**
     * Stays -1 until a Duration line parses; parseDuration's -1 on bad input keeps the search
     * going.
     */
    long duration;

    FFmpegCommandRunnable(FFmpegCMDService service, ICMDListener listener, FFmpegCMDParam param) {
        this.service = service;
        this.listener = listener;
        this.param = param;
        duration = -1L;
        buffer = new StringBuilder();
    }

    @Override
    public void run() {
        FFmpegCMDService.loadLibraries();
        Pragma.setLogCallback(new Consumer2<String>() {
            @Override
            public void accept(String msg) throws Exception {
                if (msg != null && msg.length() > 0) {
                    if (!msg.endsWith("\n") && !msg.endsWith("\r") && !msg.endsWith("\r\n")) {
                        buffer.append(msg.replace("\n", "").replace("\r", ""));
                    } else {
                        buffer.append(msg.replace("\n", "").replace("\r", ""));
                        String tmp = buffer.toString();
                        buffer = new StringBuilder();
                        Log.d(FFmpegCMDService.getTag(), tmp);
                        tmp = tmp.trim();
                        if (duration < 0) {
                            Matcher matcher = FFmpegCMDService.DURATION_PATTERN.matcher(tmp);
                            if (matcher.find()) {
                                long dur = FFmpegCMDService.parseDuration(matcher.group(1));
                                duration = dur;
                            }
                        }
                        Matcher matcher = FFmpegCMDService.FRAME_PATTERN.matcher(tmp);
                        long time = -1;
                        if (matcher.find()) {
                            time = FFmpegCMDService.parseDuration(matcher.group(3));
                        }
                        // Requiring duration > 0 avoids division by zero for a zero-length input
                        // and skips progress until a duration is known.
                        if (duration > 0 && time >= 0) {
                            // Elapsed time is clamped to the duration, so the result is 0..100;
                            // for example, 45250 of 90500 ms gives 50. The multiplication is done
                            // on longs.
                            int progress = (int) (100 * (time > duration ? duration : time)/ duration);
                            try {
                                listener.onProgress(progress);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        int result = Pragma.FFmpegExec(param.args);
        // Exit code 0 means success; any other value is reported as failure.
        if (result == 0) {
            try {
                listener.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                listener.onFailure();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Pragma.setLogCallback(null);
    }
}

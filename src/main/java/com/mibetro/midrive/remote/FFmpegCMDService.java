package com.mibetro.midrive.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.pragma.Pragma;

import callback.Consumer2;

public class FFmpegCMDService extends Service {
    private final static String TAG = "FFmpegCMDService";

    /**
     * Matches progress lines; group 3 is elapsed time, for example "00:00:04.00" from "frame= 120
     * fps=30 size= 512kB time=00:00:04.00 bitrate=...".
     */
    public static final Pattern FRAME_PATTERN = Pattern.compile("frame=(.*)size=(.*)time=([0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}).*");
    /**
     * Group 1 is the total duration, for example "00:01:30.50" from "Duration: 00:01:30.50, start:
     * 0.000000, bitrate: 1200 kb/s".
     */
    public static final Pattern DURATION_PATTERN = Pattern.compile("Duration: ([0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}), start: (.*), bitrate: (\\d*) kb\\/s");
    /**
     * In the three stream patterns, group 1 is the input number, group 2 the stream number and
     * group 3 the description after the type label.
     */
    public static final Pattern VIDEO_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Video:(.*)");
    public static final Pattern AUDIO_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Audio:(.*)");
    public static final Pattern DATA_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Data:(.*)");
    /**
     * Takes the first digits-x-digits run in a token, for example 1920 and 1080 from "1920x1080
     * [SAR 1:1 DAR 16:9]".
     */
    public static final Pattern RESOLUTION_PATTERN = Pattern.compile("^\\D*(\\d+)x(\\d+).*$");

    /**
     * Read and written only under the class lock, so both loadLibrary calls run once per process
     * even if jobs race.
     */
    private static volatile boolean librariesLoaded = false;


    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    static String getTag() {
        return TAG;
    }

    public static void loadLibraries() {
        synchronized (FFmpegCMDService.class) {
            if (!librariesLoaded) {
                System.loadLibrary("ijkffmpeg");
                System.loadLibrary("ffmpegcmd");
                librariesLoaded = true;
            }
        }
    }

    /**
     * Needs a numeric index string, which the stream regex guarantees. When "(" is at position 0
     * or absent, the whole trimmed first field becomes the codec.
     */
    private static FFmpegAudioTrackInfo parseAudioTrack(String index, String msg) {
        FFmpegAudioTrackInfo audioTrackInfo = new FFmpegAudioTrackInfo();
        audioTrackInfo.index = Integer.valueOf(index.trim());
        String[] audio = msg.split(",");
        if (audio.length > 0) {
            int idx = audio[0].indexOf("(");
            if (idx > 0) {
                audioTrackInfo.codec = audio[0].substring(0, idx).trim();
            } else {
                audioTrackInfo.codec = audio[0].trim();
            }
        }
        return audioTrackInfo;
    }

    private static FFmpegDataTrackInfo parseDataTrack(String index) {
        FFmpegDataTrackInfo dataTrackInfo = new FFmpegDataTrackInfo();
        dataTrackInfo.index = Integer.parseInt(index.trim());
        return dataTrackInfo;
    }

    /**
     * Reads fixed positions of "hh:mm:ss.cc", where cc is hundredths and so is multiplied by 10.
     * For example, "00:01:30.50" gives 500 + 30000 + 60000 = 90500 ms. Short or non-numeric input
     * returns -1. The largest two-digit value, 359,999,990, still fits in an int.
     */
    static long parseDuration(String time) {
        int hour = 0;
        int min = 0;
        int sec = 0;
        int mills = 0;
        try {
            time = time.trim();
            hour = Integer.valueOf(time.substring(0, 2));
            min = Integer.valueOf(time.substring(3, 5));
            sec = Integer.valueOf(time.substring(6, 8));
            mills = Integer.valueOf(time.substring(9, 11));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return mills * 10 + sec * 1000 + min * 60 * 1000 + hour * 60 * 60 * 1000;
    }

    /**
     * The codec comes from the first comma field, as in parseAudioTrack. Each later field is
     * tested as a resolution first and otherwise for "fps". For example, " h264 (High), yuv420p,
     * 1920x1080, 29.97 fps" gives h264, 1920x1080 and 29.97. A later resolution token overwrites
     * an earlier one, and unmatched fields leave width, height and frameRate at 0.
     */
    private static FFmpegVideoTrackInfo parseVideoTrack(String index, String msg) {
        FFmpegVideoTrackInfo videoTrackInfo = new FFmpegVideoTrackInfo();
        videoTrackInfo.index = Integer.valueOf(index.trim());
        String[] videos = msg.split(",");
        if (videos.length > 0) {
            int idx = videos[0].indexOf("(");
            if (idx > 0) {
                idx = videos[0].indexOf("(");
                videoTrackInfo.codec = videos[0].substring(0, idx).trim();
            } else {
                videoTrackInfo.codec = videos[0].trim();
            }

            for (int i = 1; i < videos.length; i++) {
                String token = videos[i].trim();
                Matcher matcher = RESOLUTION_PATTERN.matcher(token);
                if (matcher.matches()) {
                    try {
                        int width = Integer.valueOf(matcher.group(1));
                        int height = Integer.valueOf(matcher.group(2));
                        videoTrackInfo.width = width;
                        videoTrackInfo.height = height;
                    } catch (Exception e) {
                        //ignore
                    }
                } else {
                    if (token.contains("fps")) {
                        try {
                            videoTrackInfo.frameRate = Float.valueOf(token.substring(0, token.indexOf("fps")).trim());
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }
        }
        return videoTrackInfo;
    }

    /**
     * Returns at once; the outcome arrives only through listener calls made on the worker thread.
     */
    private void executeCommand(FFmpegCMDParam param, ICMDListener listener) {
        executor.execute(new FFmpegCommandRunnable(this, listener, param));
    }

    /**
     * The anonymous Runnable's fields hold this job's parse state. Log chunks are joined into
     * whole lines. Until a Duration line parses, only Duration is searched for; after that, each
     * line is checked for video, audio and data streams, so stream lines that come earlier are not
     * collected.
     */
    private void queryVideoInfo(String videoPath, IVideoInfoCallback callback) {
        executor.execute(new Runnable() {
            FFmpegVideoInfo videoInfo;
            StringBuilder buffer = new StringBuilder();
            List<FFmpegVideoTrackInfo> videoTrackList = new ArrayList<>();
            List<FFmpegAudioTrackInfo> audioTrackList = new ArrayList<>();
            List<FFmpegDataTrackInfo> dataTrackList = new ArrayList<>();

            @Override
            public void run() {
                loadLibraries();
                Pragma.setLogCallback(new Consumer2<String>() {
                    @Override
                    public void accept(String msg) throws Exception {
                        if (msg != null && msg.length() > 0) {
                            // A chunk without a line ending is only buffered; a chunk that ends
                            // with one completes the line, which is then parsed.
                            if (!msg.endsWith("\n") && !msg.endsWith("\r") && !msg.endsWith("\r\n")) {
                                buffer.append(msg.replace("\n", "").replace("\r", ""));
                            } else {
                                buffer.append(msg.replace("\n", "").replace("\r", ""));
                                String tmp = buffer.toString();
                                // Starts a fresh buffer so the next line does not inherit this
                                // one's text.
                                buffer = new StringBuilder();
                                Log.d(getTag(), tmp);
                                tmp = tmp.trim();
                                if (videoInfo == null) {
                                    Matcher matcher = DURATION_PATTERN.matcher(tmp);
                                    if (matcher.find()) {
                                        long dur = parseDuration(matcher.group(1));
                                        if (dur >= 0) {
                                            videoInfo = new FFmpegVideoInfo(dur);
                                        }
                                    }
                                } else {
                                    Matcher m = VIDEO_STREAM_PATTERN.matcher(tmp);
                                    if (m.find()) {
                                        videoTrackList.add(parseVideoTrack(m.group(2), m.group(3)));
                                    }
                                    m = AUDIO_STREAM_PATTERN.matcher(tmp);
                                    if (m.find()) {
                                        audioTrackList.add(parseAudioTrack(m.group(2), m.group(3)));
                                    }
                                    m = DATA_STREAM_PATTERN.matcher(tmp);
                                    if (m.find()) {
                                        dataTrackList.add(parseDataTrack(m.group(2)));
                                    }
                                }
                            }
                        }
                    }
                });

                // Runs "ffmpeg -i path" with no output file; only the log text is used and the
                // return code is ignored.
                String[] cmds = new String[] {"ffmpeg", "-i", videoPath};
                Pragma.FFmpegExec(cmds);
                // Track arrays stay null when no stream of that kind was seen; the hasXTracks
                // methods treat null as empty.
                if (videoInfo != null) {
                    if (videoTrackList.size() > 0) {
                        videoInfo.videoTracks = videoTrackList.toArray(new FFmpegVideoTrackInfo[videoTrackList.size()]);
                    }
                    if (audioTrackList.size() > 0) {
                        videoInfo.audioTracks = audioTrackList.toArray(new FFmpegAudioTrackInfo[audioTrackList.size()]);
                    }
                    if (!dataTrackList.isEmpty()) {
                        videoInfo.dataTracks = dataTrackList.toArray(new FFmpegDataTrackInfo[dataTrackList.size()]);
                    }
                }
                try {
                    // videoInfo is null if no valid Duration line appeared, which the client
                    // passes on as a null result.
                    callback.onVideoInfo(videoInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Clears the hook after the run so later native log output does not reach this
                // finished job's parser.
                Pragma.setLogCallback(null);
            }
        });
    }

    /**
     * Both methods only queue work and return, so the binder thread is not held for the ffmpeg
     * run.
     */
    private IFFmpeg.IFFmpegStub binder = new IFFmpeg.IFFmpegStub() {

        @Override
        public void execute(FFmpegCMDParam param, ICMDListener listener) throws RemoteException {
            executeCommand(param, listener);
        }

        @Override
        public void getVideoInfo(String videoPath, IVideoInfoCallback callback) throws RemoteException {
            queryVideoInfo(videoPath, callback);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub, and all their jobs share the single executor.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A started instance is not recreated after the system kills it; binding alone keeps the
        // service alive for clients.
        return Service.START_NOT_STICKY;
    }
}

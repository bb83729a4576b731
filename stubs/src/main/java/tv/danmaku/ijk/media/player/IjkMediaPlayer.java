/*
 * All callbacks are posted to a Handler on the Looper of the thread that built the player, or the
 * main Looper if that thread has none. start does nothing until the posted prepare step has run.
 * pause, seekTo and setSpeed fold the elapsed time into the stored position and reschedule the
 * completion callback, so the reported position follows the clock.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Stand-in for ijkplayer-java's native player (not served; no native libraries here). It decodes
 * and draws nothing, but keeps a player's time line: it takes a data source, reads the duration
 * and frame size of a local MP4 from its boxes (network streams count as live, duration 0),
 * reports prepared, advances the position by the clock and the speed while started, and reports
 * completion at the end. A custom data source (a live pipe) is read and dropped while started, as
 * a player would consume it. Decoder statistics are empty.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_DEFAULT = 1;

    private final Handler handler;
    private String dataSource;
    private volatile IMediaDataSource mediaDataSource;
    private boolean prepared;
    private volatile boolean playing;
    private boolean looping;
    /** ijkplayer's player option "start-on-prepared" (1 by default): playback starts once prepared. */
    private boolean startOnPrepared = true;
    private float speed = 1.0f;
    private boolean logEnabled;
    private long duration;
    private long position;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private final Runnable completion = this::onEnd;
    private Thread drainThread;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Loads nothing and has no effect, unlike the library's version, which loads its native
     * libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Only the player option start-on-prepared is honoured here, and the String overload below
     * ignores everything; the library passes every option on to its native player.
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    public void setOption(int category, String name, String value) {
    }

    /**
     * The display and surface are dropped, so no frame is drawn, unlike the library, which renders
     * video onto them.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    /**
     * The headers are ignored here, unlike the library, which passes them on for network sources.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        mediaDataSource = null;
    }

    @Override
    public void setDataSource(IMediaDataSource source) {
        mediaDataSource = source;
        dataSource = null;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null && mediaDataSource == null) {
            throw new IllegalStateException("no data source");
        }
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        if (dataSource != null && new File(dataSource).isFile()) {
            try {
                readMp4Header(new File(dataSource));
            } catch (IOException e) {
                handler.post(() -> notifyError(MEDIA_ERROR_IO));
                return;
            }
        }
        handler.post(() -> {
            prepared = true;
            if (onVideoSizeChangedListener != null && videoWidth > 0) {
                onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            if (startOnPrepared) {
                start();
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        startDrain();
        handler.post(() -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    private void startDrain() {
        final IMediaDataSource source = mediaDataSource;
        if (source == null || (drainThread != null && drainThread.isAlive())) {
            return;
        }
        drainThread = new Thread(() -> {
            byte[] buffer = new byte[64 * 1024];
            long position = 0;
            try {
                while (playing && source == mediaDataSource) {
                    int n = source.readAt(position, buffer, 0, buffer.length);
                    if (n < 0) {
                        break;
                    }
                    position += n;
                }
            } catch (IOException ignored) {
                // the source was closed
            }
        }, "IjkMediaPlayer-source");
        drainThread.setDaemon(true);
        drainThread.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        pause();
        prepared = false;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        long pos = position;
        if (playing) {
            pos += (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        }
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
        position = 0;
        duration = 0;
        dataSource = null;
        if (mediaDataSource != null) {
            try {
                mediaDataSource.close();
            } catch (IOException ignored) {
            }
            mediaDataSource = null;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * The volume is ignored, since no audio is played.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * The sample aspect ratio is fixed at 1:1 here, where the library reports the stream's own
     * value.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    public void setSpeed(float speed) {
        if (playing) {
            position = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (playing) {
            scheduleEnd();
        }
    }

    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public long getVideoCachedPackets() {
        return 0;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            long left = (long) ((duration - getCurrentPosition()) / speed);
            handler.postDelayed(completion, Math.max(0, left));
        }
    }

    private void onEnd() {
        if (looping) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
            return;
        }
        position = duration;
        playing = false;
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void notifyError(int what) {
        boolean handled = onErrorListener != null && onErrorListener.onError(this, what, 0);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /**
     * Duration (moov/mvhd) and the first video track's size (moov/trak/tkhd) of an MP4 file.
     */
    private void readMp4Header(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            walkBoxes(in, 0, in.length());
        }
    }

    private void walkBoxes(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            String name = new String(new byte[]{(byte) (type >> 24), (byte) (type >> 16), (byte) (type >> 8), (byte) type}, "US-ASCII");
            long body = pos + header;
            if ("moov".equals(name) || "trak".equals(name)) {
                walkBoxes(in, body, Math.min(end, pos + size));
            } else if ("mvhd".equals(name)) {
                in.seek(body);
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    duration = units * 1000 / timescale;
                }
            } else if ("tkhd".equals(name) && videoWidth == 0) {
                in.seek(body);
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 32 : 20) + 8 + 8 + 36);
                int width = in.readInt() >>> 16;
                int height = in.readInt() >>> 16;
                if (width > 0 && height > 0) {
                    videoWidth = width;
                    videoHeight = height;
                }
            }
            pos += size;
        }
    }
}

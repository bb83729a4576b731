/*
 * Defines the engine contract VideoView drives: lifecycle, position, volume, looping, speed and
 * surface calls, plus event callbacks the engine reports through the listener it is given.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import android.view.Surface;

/**
 * A playback engine as VideoView drives it; events go to the PlayerEventListener.
 */
public abstract class AbstractPlayer {
    /**
     * Info codes passed to PlayerEventListener.onInfo; VideoView maps them to its buffering and
     * playing states.
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Set through setPlayerEventListener; subclasses call it from engine callbacks, so it must be
     * set before initPlayer.
     */
    protected PlayerEventListener mPlayerEventListener;

    public abstract void initPlayer();

    public abstract void setDataSource(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void prepareAsync();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void setSurface(Surface surface);

    public abstract void setVolume(float left, float right);

    public abstract void setLooping(boolean looping);

    public abstract void setSpeed(float speed);

    public abstract float getSpeed();

    /**
     * Does nothing by default; engines with a hardware decoder switch override it.
     */
    public void setEnableMediaCodec(boolean enable) {
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    public interface PlayerEventListener {
        void onError();

        void onCompletion();

        void onInfo(int what, int extra);

        void onPrepared();

        void onVideoSizeChanged(int width, int height);
    }
}

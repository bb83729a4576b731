/*
 * Adapts IjkMediaPlayer to AbstractPlayer. initPlayer creates the engine and routes its error,
 * completion, info, prepared and size callbacks to the PlayerEventListener, while buffering
 * updates only refresh a stored percentage. The MediaCodec flag is kept in a field and written as
 * player options on each new or reset engine. Most other methods forward straight to the engine,
 * so initPlayer must run before any of them.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * AbstractPlayer on IjkMediaPlayer.
 */
public class IjkPlayer extends AbstractPlayer {
    /**
     * Holds the application context when there is one, so the player keeps no reference to an
     * Activity.
     */
    protected final Context mAppContext;
    protected IjkMediaPlayer mMediaPlayer;
    private int mBufferedPercent;
    private boolean mEnableMediaCodec;

    public IjkPlayer(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        // Reports the error to the listener and returns true to mark it handled.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mPlayerEventListener.onError();
            return true;
        });
        mMediaPlayer.setOnCompletionListener(mp -> mPlayerEventListener.onCompletion());
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            mPlayerEventListener.onInfo(what, extra);
            return true;
        });
        // Only stored; getBufferedPercentage returns this instead of asking the engine.
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercent = percent);
        mMediaPlayer.setOnPreparedListener(mp -> mPlayerEventListener.onPrepared());
        // Reports of zero width or height are dropped, so listeners only see real sizes.
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            if (width != 0 && height != 0) {
                mPlayerEventListener.onVideoSizeChanged(width, height);
            }
        });
        // Applies a codec flag set before the engine existed.
        applyCodecOptions();
    }

    @Override
    public void setEnableMediaCodec(boolean enable) {
        // Stored even without an engine, so initPlayer or reset can apply it later.
        mEnableMediaCodec = enable;
        if (mMediaPlayer != null) {
            applyCodecOptions();
        }
    }

    private void applyCodecOptions() {
        // Flag true gives 1 and false gives 0; both the general and the HEVC MediaCodec options
        // get the same value.
        long value = mEnableMediaCodec ? 1 : 0;
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", value);
    }

    @Override
    public void setDataSource(String path) {
        // Failures are reported through onError instead of being thrown to VideoView.
        try {
            mMediaPlayer.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void prepareAsync() {
        try {
            // An IllegalStateException from a wrong engine state becomes onError.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void reset() {
        // After the engine reset, the size listener is registered again and the codec options are
        // written again, so the next prepare uses the current flag.
        mMediaPlayer.reset();
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        initListenersAfterReset();
    }

    private void initListenersAfterReset() {
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            if (width != 0 && height != 0) {
                mPlayerEventListener.onVideoSizeChanged(width, height);
            }
        });
        applyCodecOptions();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferedPercent;
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        mMediaPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        // Passes 1.0f to the ijk getSpeed call.
        return mMediaPlayer.getSpeed(1.0f);
    }

    /**
     * Gives callers the ijk engine for calls outside AbstractPlayer; null before initPlayer.
     */
    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
}

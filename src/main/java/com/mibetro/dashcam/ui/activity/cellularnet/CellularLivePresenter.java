/*
 * Plays a live camera stream by piping raw video frames from a P2PManager connection into an
 * embedded player fragment. A PipeSink receives frames and writes them into the piped output
 * stream of the current player. Only the sink held in mPiped is left unpaused when switching. Each
 * successful connect builds a fresh player through showPlayer, which hands the new stream to the
 * active sink, or parks it until startPlayback creates one. setRenderView must come first, since
 * it supplies the container id and listener that showPlayer uses.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.mibetro.p2pmanager.P2PManager;
import com.mibetro.p2pmanager.StreamCallback;

import java.io.IOException;

import callback.ActionCallback;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

public class CellularLivePresenter implements CellularPlayerController{

    private final P2PMonitorFragmentBase host;

    public CellularLivePresenter(P2PMonitorFragmentBase host) {
        this.host = host;
    }

    private P2PManager connection;
    private AbstractVideoPlayer videoChild;
    private IMediaController mediaController;
    @IdRes
    private int playerContainerId;
    private IRenderViewMeasureListener listener;
    private ActionCallback preparePlaybackCallback;
    private PipeSink mPiped;
    private Consumer<Boolean> startStreamStatusCallback;
    private PipedOutputStream pipedOutputStream;

    /**
     * Receives stream callbacks for one channel and copies video bytes into the player's pipe
     * while not paused. Audio callbacks are ignored.
     */
    static class PipeSink implements StreamCallback {
        /**
         * Wall-clock start of the current measuring window, in milliseconds; zero means no window
         * is open.
         */
        long windowStartMillis = 0L;
        int frameCount = 0;

        /**
         * Used only in the debug log line of onVideoFrame.
         */
        int channel;
        boolean paused;
        private PipedOutputStream outputStream;
        /**
         * Frame timestamp at the start of the window; it is a double so the rate division below is
         * floating point.
         */
        double startTimestamp;
        private Consumer<Boolean> fpsCallback;
        long lastFrameTime;

        PipeSink(int stream, Consumer<Boolean> fpsCallback) {
            this.channel = stream;
            this.fpsCallback = fpsCallback;
        }

        @Override
        public void onStreamEnd() {
            // The stream may not be set yet if no player was shown for this sink.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAudioFrame(int timestamp, byte[] data, int offset, int size) {
        }

        // Counts frames over a time window and reports when the frame rate is usable.
        @Override
        public void onFrameLost(int timestamp) {
            long current = System.currentTimeMillis();
            // The first call of a window records both the wall-clock start and the frame
            // timestamp.
            if (frameCount == 0) {
                windowStartMillis = current;
                startTimestamp = timestamp;
            }
            frameCount++;
            // The window closes once more wall time than P2PManager.connectTimeoutMs has passed.
            if (windowStartMillis != 0 && System.currentTimeMillis() - windowStartMillis > P2PManager.connectTimeoutMs) {
                // Frames per timestamp unit: for example, 30 frames across a timestamp span of 100
                // give 0.3, which reaches 0.1 and reports true. A span of zero yields infinity,
                // which also passes.
                double frame = frameCount/(timestamp - startTimestamp);
                if (fpsCallback != null && frame >= 0.1) {
                    fpsCallback.accept(true);
                }
                // Resets count and start timestamp together so that the next call opens a new
                // window.
                startTimestamp = frameCount = 0;
                windowStartMillis = 0L;
            }
        }

        @Override
        public void onAudioEnd() {
        }

        @Override
        public void onVideoFrame(boolean iFrame, int timestamp, byte[] data, int offset, int size) {
            if (BaseApplication.fromContext(BaseApplication.getAppContext()).isDebugLogging())
            AppLogger.debugTag("jdoe", "writeVideo channel:" + channel + " isIFrame:" + iFrame + " size:" + size + " timestamp:" + timestamp);
            // A paused sink drops frames instead of buffering them, so the player only sees frames
            // that arrive after resume.
            if (paused) return;
            if (outputStream != null) {
                try {
                    outputStream.write(data, offset, size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void resume() {
            this.paused = false;
        }

        public void pause() {
            this.paused = true;
        }

        public void setOutputStream(PipedOutputStream pipedOutputStream) {
            this.outputStream = pipedOutputStream;
        }
    }

    /**
     * Forwards rate reports of the sink created by startPlayback to the status listener, if one is
     * set.
     */
    private void notifyStatus(Boolean aBoolean) {
        if (startStreamStatusCallback != null)
            startStreamStatusCallback.accept(aBoolean);
    }

    /**
     * On success a new player is created before the caller is told. Its pipe goes to the sink that
     * startPlayback already put in mPiped.
     */
    private void onStartResult(final Consumer liveCall, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            showPlayer();
            liveCall.accept(true);
        } else {
            liveCall.accept(false);
        }
    }

    private void notifyStatusChanged(Boolean has) {
        if (startStreamStatusCallback != null) {
            startStreamStatusCallback.accept(has);
        }
    }

    /**
     * On success the previous sink is paused and the new one becomes the only active writer.
     * mPiped must be set before showPlayer so the new pipe reaches the new sink. On failure the
     * old sink keeps its state.
     */
    private void onSwitchResult(final PipeSink stream, final Consumer callback, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            if (mPiped != null)
                mPiped.pause();
            mPiped = stream;
            stream.resume();
            showPlayer();
            callback.accept(true);
        } else
            callback.accept(false);
    }

    /**
     * Builds a new player on every call rather than reusing the old one, because each player
     * generates its own piped output stream.
     */
    private void showPlayer() {
        AbstractVideoPlayer oldVideoChild = videoChild;

        // Hosts that are CellularNetView get the player from createPlayer(true); all other hosts
        // get the default player.
        videoChild = (host instanceof CellularNetView)
                ? VideoPlayerFactory.createPlayer(true)
                : VideoPlayerFactory.createDefaultPlayer();
        videoChild.setMediaUrl("", null);
        videoChild.setLiveVideo();
        try {
            PipedOutputStream output = videoChild.genPipedOutputStream(host.getContext());
            // With no sink yet, the stream is kept in pipedOutputStream for startPlayback to
            // attach.
            if (mPiped != null)
                mPiped.setOutputStream(output);
            else
                pipedOutputStream = output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoChild.setVideoPalyerActivity(host);
        videoChild.setOnPreparedListener(preparePlaybackCallback);
        videoChild.setOnRenderViewMeasureListener(listener);

        FragmentTransaction transaction = host.getChildFragmentManager().beginTransaction();
        // Replaces the previous fragment in the container so that only one player stays attached;
        // the first call adds it.
        if (oldVideoChild != null) {
            transaction.replace(playerContainerId, videoChild);
        } else {
            transaction.add(playerContainerId, videoChild);
        }
        transaction.commit();

        // The controller is reapplied because the new player has not received it yet.
        if (mediaController != null) {
            setMediaController(mediaController);
        }
    }

    @Override
    public void startStream(P2PManager connection, final int channel, final Consumer<Boolean> startStreamCallback) {
        this.connection = connection;
        // The sink is not active until the connection succeeds; onSwitchResult then installs it
        // and shows a player.
        PipeSink sink = new PipeSink(channel, has -> {
            notifyStatusChanged(has);
        });
        connection.connectChannel(channel, aBoolean -> {
            onSwitchResult(sink, startStreamCallback, aBoolean);
        }, sink);
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        this.mediaController = mediaController;
        if (videoChild != null)
            videoChild.setMediaController(mediaController);
    }

    @Override
    public void setRenderView(@IdRes int videoPlayerResId, IRenderViewMeasureListener listener) {
        this.playerContainerId = videoPlayerResId;
        this.listener = listener;
        showPlayer();
    }

    @Override
    public void setLowLatency(boolean isLowLatency) {
    }

    /**
     * Stops frames from reaching the player while the connection stays open.
     */
    @Override
    public void pauseStream() {
        if (mPiped != null)
            mPiped.pause();
    }

    @Override
    public void pausePlayback() {
        if (videoChild != null)
            videoChild.pauseVideo();
    }
    @Override
    public void startPlayback(P2PManager connection, final int channel,  Consumer<Boolean> startStreamCallback) {
        this.connection = connection;

        // The old sink is paused so that it stops writing to its pipe once the new sink takes
        // over.
        if (this.mPiped != null)
            this.mPiped.pause();
        // The channel argument is not used here; the sink is created with 3.
        mPiped = new PipeSink(3, has -> {
            notifyStatus(has);
        });
        mPiped.resume();
        // Adopts a pipe made by an earlier showPlayer call when no sink existed, then clears it so
        // it is attached only once.
        if (pipedOutputStream != null) {
            mPiped.setOutputStream(pipedOutputStream);
            pipedOutputStream = null;
        }
        connection.connect(aBoolean -> {
            onStartResult(startStreamCallback, aBoolean);
        }, mPiped);
    }

    @Override
    public void setStatusListener(Consumer<Boolean> startStreamStatusCallback) {
        this.startStreamStatusCallback = startStreamStatusCallback;
    }

    /**
     * Resumes frame delivery and the player together.
     */
    @Override
    public void resumePlayback() {
        if (mPiped != null)
            mPiped.resume();
        if (videoChild != null)
            videoChild.resumeVideo();
    }
    @Override
    public void setPreparedListener(ActionCallback preparePlaybackCallback) {
        this.preparePlaybackCallback = preparePlaybackCallback;
    }
    /**
     * Reads the player's cached packet count by reflecting into private fields of the player
     * fragment and its video view. It returns 0 when there is no player, a field is null, or
     * reflection throws.
     */
    public long getCachedPacketCount(){
        if (videoChild != null) {
            try {
                IjkVideoView videoView = (IjkVideoView) ReflectUtils.getField("tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment", videoChild, "mVideoView");
                if (videoView != null) {
                    IjkMediaPlayer player = (IjkMediaPlayer) ReflectUtils.getField("tv.danmaku.ijk.media.viewer.IjkVideoView", videoView, "mMediaPlayer");
                    if (player != null)
                        return player.getVideoCachedPackets();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        if (videoChild != null)
            return videoChild.onBackPressed();
        return false;
    }

    /**
     * Logs output and decode rates, cache duration, bytes and packets, and speed, reached through
     * the same reflected fields. Any exception is printed, and the remaining lines are skipped.
     */
    public void logPlayerStats() {
        if (videoChild != null) {
            try {
                IjkVideoView videoView = (IjkVideoView) ReflectUtils.getField("tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment", videoChild, "mVideoView");
                IjkMediaPlayer player = (IjkMediaPlayer) ReflectUtils.getField("tv.danmaku.ijk.media.viewer.IjkVideoView", videoView, "mMediaPlayer");
                AppLogger.debugTag("xxxxxxxxxxx", "getVideoOutputFramesPerSecond:" + player.getVideoOutputFramesPerSecond());
                AppLogger.debugTag("xxxxxxxxxxx", "getVideoDecodeFramesPerSecond:" + player.getVideoDecodeFramesPerSecond());
                AppLogger.debugTag("xxxxxxxxxxx", "getVideoCachedDuration:" + player.getVideoCachedDuration());
                AppLogger.debugTag("xxxxxxxxxxx", "getVideoCachedBytes:" + player.getVideoCachedBytes());
                AppLogger.debugTag("xxxxxxxxxxx", "getVideoCachedPackets:" + player.getVideoCachedPackets());
                AppLogger.debugTag("xxxxxxxxxxx", "getSpeed:" + player.getSpeed(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

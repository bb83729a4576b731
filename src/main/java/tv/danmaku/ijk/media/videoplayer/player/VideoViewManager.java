/*
 * Keeps the global VideoViewConfig, a live mobile-data switch and VideoViews stored under string
 * tags. The config is built with defaults on first use, and the single instance copies its
 * mobile-data flag from that config when created and again on each setConfig call. Tag methods let
 * callers reach, release or hand back-press handling to a shared player.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import java.util.LinkedHashMap;

/**
 * Holds the global VideoViewConfig, the mobile-data play switches and the VideoViews registered
 * under a tag (e.g. the feed's shared player).
 */
public class VideoViewManager {
    private static VideoViewConfig sConfig;
    private static VideoViewManager sInstance;

    private final LinkedHashMap<String, VideoView> mVideoViews = new LinkedHashMap<>();
    private boolean mPlayOnMobileNetwork;
    /**
     * Starts true; this class only stores it.
     */
    private boolean mPlayOnMobileNetNeedToast = true;

    private VideoViewManager() {
        // Forces a default config if none was set yet.
        mPlayOnMobileNetwork = getConfig().mPlayOnMobileNetwork;
    }

    public static synchronized void setConfig(VideoViewConfig config) {
        sConfig = config;
        // A later setConfig overwrites any flag changed through setPlayOnMobileNetwork.
        if (sInstance != null && config != null) {
            sInstance.mPlayOnMobileNetwork = config.mPlayOnMobileNetwork;
        }
    }

    public static synchronized VideoViewConfig getConfig() {
        if (sConfig == null) {
            sConfig = VideoViewConfig.newBuilder().build();
        }
        return sConfig;
    }

    public static synchronized VideoViewManager instance() {
        if (sInstance == null) {
            sInstance = new VideoViewManager();
        }
        return sInstance;
    }

    public boolean playOnMobileNetwork() {
        return mPlayOnMobileNetwork;
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        mPlayOnMobileNetwork = playOnMobileNetwork;
    }

    public boolean isPlayOnMobileNetNeedToast() {
        return mPlayOnMobileNetNeedToast;
    }

    public void setPlayOnMobileNetNeedToast(boolean needToast) {
        mPlayOnMobileNetNeedToast = needToast;
    }

    /**
     * Registers videoView under tag, releasing the one registered there before.
     */
    public void add(VideoView videoView, String tag) {
        // Registering the same view again under its tag does not release it.
        VideoView old = mVideoViews.get(tag);
        if (old != null && old != videoView) {
            old.release();
        }
        mVideoViews.put(tag, videoView);
    }

    public VideoView get(String tag) {
        return mVideoViews.get(tag);
    }

    /**
     * Drops the entry without releasing the view.
     */
    public void remove(String tag) {
        mVideoViews.remove(tag);
    }

    public void releaseByTag(String tag) {
        VideoView videoView = mVideoViews.remove(tag);
        if (videoView != null) {
            videoView.release();
        }
    }

    public boolean onBackPress(String tag) {
        VideoView videoView = mVideoViews.get(tag);
        // False when no view is stored under the tag.
        return videoView != null && videoView.onBackPressed();
    }
}

package com.mibetro.midrive.viewer;

import tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment;
import tv.danmaku.ijk.media.viewer.IjkRtspStreamPlayerFragment;

/**
 * Makes the player fragments: clip and stream players (AbstractVideoPlayer) and live preview
 * players (AbstractPreviewPlayer), all on ijkplayer.
 */
public final class VideoPlayerFactory {

    private VideoPlayerFactory() {
    }

    /**
     * A player for clips, files and HTTP streams.
     */
    public static AbstractVideoPlayer create() {
        return IjkHttpStreamPlayerFragment.newInstance();
    }

    public static AbstractVideoPlayer createDefaultPlayer() {
        return create();
    }

    /**
     * A clip/stream player that decodes HEVC in hardware when hardwareDecode.
     */
    public static AbstractVideoPlayer createPlayer(boolean hardwareDecode) {
        AbstractVideoPlayer player = IjkHttpStreamPlayerFragment.newInstance();
        player.enableMediacodechevc(hardwareDecode);
        return player;
    }

    /**
     * A live preview player (RTSP).
     */
    public static AbstractPreviewPlayer createPreviewPlayer() {
        return IjkRtspStreamPlayerFragment.newInstance();
    }

    public static AbstractPreviewPlayer createDefault() {
        return createPreviewPlayer();
    }

    public static AbstractPreviewPlayer createStandard() {
        return createPreviewPlayer();
    }

    public static AbstractPreviewPlayer create(boolean hardwareDecode) {
        return createPreviewPlayer();
    }
}

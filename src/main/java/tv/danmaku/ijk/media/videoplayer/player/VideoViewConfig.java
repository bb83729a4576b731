/*
 * Holds the immutable settings VideoViewManager serves to every VideoView, built through Builder;
 * an unset factory falls back to IjkPlayerFactory.
 */
package tv.danmaku.ijk.media.videoplayer.player;

/**
 * Settings every VideoView reads: the engine factory and whether playback may use mobile data.
 */
public class VideoViewConfig {
    /**
     * Raw PlayerFactory type, which VideoView.initPlayer casts to its own engine type.
     */
    public final PlayerFactory mPlayerFactory;
    public final boolean mPlayOnMobileNetwork;

    private VideoViewConfig(Builder builder) {
        // Never null after construction.
        mPlayerFactory = builder.mPlayerFactory != null ? builder.mPlayerFactory : new IjkPlayerFactory();
        mPlayOnMobileNetwork = builder.mPlayOnMobileNetwork;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private PlayerFactory mPlayerFactory;
        /**
         * False unless set, so the default config aborts remote starts on mobile data.
         */
        private boolean mPlayOnMobileNetwork;

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            mPlayerFactory = playerFactory;
            return this;
        }

        public Builder setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
            mPlayOnMobileNetwork = playOnMobileNetwork;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}

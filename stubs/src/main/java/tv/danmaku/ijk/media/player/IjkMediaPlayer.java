package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer-java's native player (not served; no native libraries here): it decodes
 * nothing, keeps its speed setting and reports empty decoder statistics.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    private float speed = 1.0f;
    private boolean logEnabled;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setSpeed(float speed) {
        this.speed = speed;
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
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}

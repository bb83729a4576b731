package tv.danmaku.ijk.media.viewer;

/**
 * Told when a snapshot of the playing video has been taken.
 */
public interface IVideoSnapshotListener {
    void onSnapshot();
}

package tv.danmaku.ijk.media.viewer;

/**
 * Told whether the data overlay (RS view) is open.
 */
public interface IRsViewOpenListener {
    void update(boolean open);
}

package tv.danmaku.ijk.media.viewer;

/**
 * Told the measured size of a player's render view.
 */
public interface IRenderViewMeasureListener {
    void onMeasure(int width, int height);
}

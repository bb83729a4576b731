package tv.danmaku.ijk.media.rsvideo;

import tv.danmaku.ijk.media.viewer.PlateView;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * What the overlay renderer needs of the clip being re-encoded: its size, rotation, and the
 * overlay view (data or plate) drawn over every frame.
 */
public class VideoInfo {
    public int width;
    public int height;
    public int rotation;
    public RsView rsView;
    public PlateView plateView;
}

/*
 * Widens CombinedListener and SourceListener with eight more callbacks, each passing a refresh
 * header or footer plus the changed values, so one implementer handles all eleven callbacks.
 */
package player.listener;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;

public interface ExtendedListener extends CombinedListener, SourceListener {

    void onPlayWhenReadyChanged(RefreshFooter footer, boolean playWhenReady);

    void onSizeChanged(RefreshFooter footer, int width, int height);

    void onLoadingChanged(RefreshHeader header, boolean isLoading);

    void onBufferUpdated(RefreshFooter footer, int bufferedPercentage, int bufferedDuration);

    void onPlaybackParamsChanged(RefreshHeader header, boolean soundOpen, float soundLevel, int pitch, int rate, int stretch);

    /**
     * Seek progress and seek completion share the same current and total parameters.
     */
    void onSeekProcessed(RefreshHeader header, int current, int total);
    void onSeekCompleted(RefreshHeader header, int current, int total);

    void onFrameRendered(RefreshFooter footer, boolean isFirstFrame, float speed, int x, int y, int z);
}

/*
 * Gives an empty body for every callback of ExtendedListener and its parent interfaces, so a
 * caller can extend it and override only the callbacks it needs.
 */
package player.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Not abstract, so it can also be passed directly as a listener that ignores all events.
 */
public class DefaultListener implements ExtendedListener{

    /**
     * Each override does nothing with its arguments, so events delivered here are dropped unless a
     * subclass overrides them.
     */
    @Override
    public void onPlayWhenReadyChanged(RefreshFooter footer, boolean playWhenReady) {

    }

    @Override
    public void onSizeChanged(RefreshFooter footer, int width, int height) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout oldLayout) {

    }

    @Override
    public void onBufferUpdated(RefreshFooter footer, int bufferedPercentage, int bufferedDuration) {

    }

    /**
     * Overrides the callback that SourceListener restricts to library, library-group and subclass
     * use.
     */
    @Override
    public void onSourceChanged(@NonNull RefreshLayout oldLayout, @NonNull RefreshState oldState, @NonNull RefreshState state) {

    }

    @Override
    public void onLoadingChanged(RefreshHeader header, boolean isLoading) {
    }

    @Override
    public void onPlaybackParamsChanged(RefreshHeader header, boolean soundOpen, float soundLevel, int pitch, int rate, int stretch) {
    }

    @Override
    public void onSeekProcessed(RefreshHeader header, int current, int total) {

    }

    @Override
    public void onSeekCompleted(RefreshHeader header, int current, int total) {

    }

    @Override
    public void onMediaEvent(@NonNull RefreshLayout oldLayout) {

    }

    @Override
    public void onFrameRendered(RefreshFooter footer, boolean isFirstFrame, float speed, int x, int y, int z) {

    }
}

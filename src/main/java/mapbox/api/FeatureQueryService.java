/*
 * Contract for querying map features, either as rendered under a screen geometry or from a named
 * source. Each query delivers its results to a callback and returns a Cancelable for the pending
 * query. executeOnRenderThread hands a task to the render thread.
 */
package mapbox.api;

import com.mapbox.common.Cancelable;
import com.mapbox.maps.QueryRenderedFeaturesCallback;
import com.mapbox.maps.QuerySourceFeaturesCallback;
import com.mapbox.maps.RenderedQueryGeometry;
import com.mapbox.maps.RenderedQueryOptions;
import com.mapbox.maps.SourceQueryOptions;

import androidx.annotation.NonNull;

public interface FeatureQueryService {
    
    @NonNull
    Cancelable queryRenderedFeatures(
        @NonNull RenderedQueryGeometry geometry,
        @NonNull RenderedQueryOptions options,
        @NonNull QueryRenderedFeaturesCallback handler
    );
    
    @NonNull
    Cancelable querySourceFeatures(
        @NonNull String sourceId,
        @NonNull SourceQueryOptions options,
        @NonNull QuerySourceFeaturesCallback handler
    );
    
    void executeOnRenderThread(@NonNull Runnable task);
}

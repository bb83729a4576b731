/*
 * Library-internal facade that exposes a map's subsystems through non-null getters: render
 * listener, view controller, gestures, camera, viewport, plugins, feature queries, interactions,
 * annotations and style. withStyle takes a Kotlin callback, named onStyleLoaded, that receives the
 * style manager. The nested MapboxMapExperimental class holds only an empty static method carrying
 * the experimental marker.
 */
package mapbox.api;

import androidx.annotation.RestrictTo;

import com.mapbox.maps.MapboxExperimental;
import com.mapbox.maps.MapboxStyleManager;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface MapboxMap2 {
    
    @NonNull
    RenderListener getRenderListener();
    
    @NonNull
    MapViewController getMapViewController();
    
    @NonNull 
    GestureManager getGestureManager();
    
    @NonNull
    CameraManager getCameraManager();
    
    @NonNull
    ViewportManager getViewportManager();
    
    @NonNull
    PluginRegistry getPluginRegistry();
    
    @NonNull
    FeatureQueryService getFeatureQuery();
    
    @NonNull
    MapInteractionHandler getInteractionHandler();
    
    @NonNull
    AnnotationManager getAnnotationManager();
    
    @NonNull
    MapboxStyleManager getStyleManager();
    
    void withStyle(@NonNull Function1<? super MapboxStyleManager, Unit> onStyleLoaded);
    
    public static final class MapboxMapExperimental {
        
        @MapboxExperimental
        public static void markExperimental() {
        }
    }
}

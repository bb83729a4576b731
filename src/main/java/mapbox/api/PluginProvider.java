/*
 * Contract that hands the camera-animations plugin or the gestures plugin to a Kotlin callback.
 * Each method returns a nullable Object.
 */
package mapbox.api;

import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

public interface PluginProvider {
    
    @Nullable
    Object cameraAnimationsPlugin(@NonNull Function1<? super CameraAnimationsPlugin, ? extends Object> callback);
    
    @Nullable
    Object gesturesPlugin(@NonNull Function1<? super GesturesPlugin, ? extends Object> callback);
}

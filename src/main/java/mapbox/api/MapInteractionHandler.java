/*
 * Experimental contract for map interactions. addInteraction registers one and returns a
 * Cancelable for it, and dispatch, restricted to the library group, feeds platform events in.
 */
package mapbox.api;

import androidx.annotation.RestrictTo;

import com.mapbox.common.Cancelable;
import com.mapbox.maps.MapInteraction;
import com.mapbox.maps.MapboxExperimental;
import com.mapbox.maps.PlatformEventInfo;

import androidx.annotation.NonNull;

@MapboxExperimental
public interface MapInteractionHandler {
    
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    void dispatch(@NonNull PlatformEventInfo event);
    
    @NonNull
    Cancelable addInteraction(@NonNull MapInteraction interaction);
}

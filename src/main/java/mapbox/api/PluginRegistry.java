/*
 * Looks up a plugin by string id as a caller-chosen generic type; the result may be null.
 */
package mapbox.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PluginRegistry {
    
    @Nullable
    <T extends com.mapbox.maps.plugin.i_2> T getPlugin(@NonNull String id);
}

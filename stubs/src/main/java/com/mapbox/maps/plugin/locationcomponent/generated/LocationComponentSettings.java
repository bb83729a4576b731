package com.mapbox.maps.plugin.locationcomponent.generated;

import com.mapbox.maps.plugin.LocationPuck2D;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): settings of the location indicator. */
public class LocationComponentSettings {
    private final boolean enabled;
    private final LocationPuck2D locationPuck;

    LocationComponentSettings(boolean enabled, LocationPuck2D locationPuck) {
        this.enabled = enabled;
        this.locationPuck = locationPuck;
    }

    public boolean getEnabled() { return enabled; }
    public LocationPuck2D getLocationPuck() { return locationPuck; }

    public Builder toBuilder() {
        return new Builder().setEnabled(enabled).setLocationPuck(locationPuck);
    }

    public static class Builder {
        private boolean enabled;
        private LocationPuck2D locationPuck = new LocationPuck2D();

        public Builder setEnabled(boolean enabled) { this.enabled = enabled; return this; }
        public Builder setLocationPuck(LocationPuck2D locationPuck) { this.locationPuck = locationPuck; return this; }

        public LocationComponentSettings build() {
            return new LocationComponentSettings(enabled, locationPuck);
        }
    }
}

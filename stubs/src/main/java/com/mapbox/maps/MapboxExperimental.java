package com.mapbox.maps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): marks experimental API. */
@Retention(RetentionPolicy.CLASS)
public @interface MapboxExperimental {
}

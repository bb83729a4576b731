package com.mapbox.maps.plugin;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): thrown when a plug-in is configured wrongly. */
public class InvalidPluginConfigurationException extends RuntimeException {
    public InvalidPluginConfigurationException(String message) {
        super(message);
    }
}

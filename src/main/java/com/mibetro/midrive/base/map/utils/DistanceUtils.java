package com.mibetro.midrive.base.map.utils;

/**
 * Great-circle distance between two WGS-84 points (haversine, mean earth radius).
 */
public final class DistanceUtils {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private DistanceUtils() {
    }

    /** Distance in metres from (lon1, lat1) to (lon2, lat2), degrees. */
    public static double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

/*
 * Maps a distance travelled along a trip path back to a point in time. buildFromPoints keeps the
 * points with non-zero coordinates, sums the haversine distance between consecutive kept points,
 * and stores parallel arrays of timestamps and running distances. timestampAtDistance then finds
 * the segment containing a requested distance and interpolates linearly between its two
 * timestamps. The arrays are not changed after construction.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.ArrayList;
import java.util.List;

public final class WheelPathDistanceIndex {
    /**
     * timestamps[i] and cumulativeDistances[i] describe the same kept point. The distances start
     * at 0 and never decrease.
     */
    private final long[] timestamps;
    private final double[] cumulativeDistances;
    private final double totalDistance;

    private WheelPathDistanceIndex(long[] timestamps, double[] cumulativeDistances, double totalDistance) {
        this.timestamps = timestamps;
        this.cumulativeDistances = cumulativeDistances;
        this.totalDistance = totalDistance;
    }

    public static WheelPathDistanceIndex buildFromPoints(List<WheelPathPoint> points) {
        if (points == null || points.isEmpty()) {
            // Null or empty input, like input with no usable point, gives an empty index with
            // total 0, whose lookups all return 0.
            return new WheelPathDistanceIndex(new long[0], new double[0], 0d);
        }
        List<Long> ts = new ArrayList<>();
        List<Double> ds = new ArrayList<>();
        double cumulative = 0d;
        WheelPathPoint prevPoint = null;

        for (WheelPathPoint point : points) {
            if (point == null) {
                continue;
            }
            if (point.getWgLat() == 0 || point.getWgLon() == 0) {
                continue;
            }
            if (prevPoint != null) {
                // Each segment runs from the previous kept point, so skipped points are bridged by
                // a straight great-circle hop.
                cumulative += haversineDistance(prevPoint, point);
            }
            ts.add(point.getTimestamp());
            ds.add(cumulative);
            prevPoint = point;
        }

        if (ts.isEmpty()) {
            return new WheelPathDistanceIndex(new long[0], new double[0], 0d);
        }

        long[] timestamps = new long[ts.size()];
        double[] dists = new double[ds.size()];
        for (int i = 0; i < ts.size(); i++) {
            timestamps[i] = ts.get(i);
            dists[i] = ds.get(i);
        }
        return new WheelPathDistanceIndex(timestamps, dists, cumulative);
    }

    private static double haversineDistance(WheelPathPoint a, WheelPathPoint b) {
        final int R = 6371; // Radius of the earth in km
        double latDistance = Math.toRadians(b.getWgLat()) - Math.toRadians(a.getWgLat());
        double lonDistance = Math.toRadians(b.getWgLon() - a.getWgLon());
        double arcA = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(a.getWgLat())) * Math.cos(Math.toRadians(b.getWgLat()))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double arcB = 2 * Math.atan2(Math.sqrt(arcA), Math.sqrt(1 - arcA));
        return R * arcB; // Distance in kilometers
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Example: distances [0, 2, 5] with timestamps [100, 120, 150] and target 3.5 stops at i=2.
     * The ratio is (3.5-2)/(5-2)=0.5, giving 120+0.5*30=135.
     */
    public long timestampAtDistance(double targetDistance) {
        if (timestamps.length == 0) {
            return 0;
        }
        // Targets at or before the start, or at or past the total, clamp to the first or last
        // timestamp.
        if (targetDistance <= cumulativeDistances[0]) {
            return timestamps[0];
        }
        if (targetDistance >= totalDistance) {
            return timestamps[timestamps.length - 1];
        }
        for (int i = 1; i < cumulativeDistances.length; i++) {
            double curr = cumulativeDistances[i];
            if (targetDistance <= curr) {
                double prev = cumulativeDistances[i - 1];
                long prevTs = timestamps[i - 1];
                long currTs = timestamps[i];
                // A zero-length segment from repeated coordinates would divide by zero, so its
                // later timestamp is returned instead.
                if (curr <= prev) {
                    return currTs;
                }
                double ratio = (targetDistance - prev) / (curr - prev);
                return Math.round(prevTs + ratio * (currTs - prevTs));
            }
        }
        return timestamps[timestamps.length - 1];
    }
}

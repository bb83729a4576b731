package com.mibetro.midrive.base.map.utils;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Smooths a GPS track point by point: each point fed in with smoothTrajCal is averaged with its
 * two neighbours (a three-point moving average of position, speed kept) and queued; getPoint takes
 * the queued points in order. getRemainingGps queues the last point that has no right neighbour.
 * One track at a time (init clears).
 */
public final class WheelPathUtil {
    private static final List<WheelPathPoint> window = new ArrayList<>();
    private static final ArrayDeque<WheelPathPoint> ready = new ArrayDeque<>();

    private WheelPathUtil() {
    }

    public static synchronized void init() {
        window.clear();
        ready.clear();
    }

    public static synchronized void smoothTrajCal(double lon, double lat, int speed, int timestamp, double distance) {
        WheelPathPoint point = new WheelPathPoint.WheelPathBuilder(lat, lon)
                .withSpeed(speed).withTimestamp(timestamp).withDistance(distance).build();
        window.add(point);
        if (window.size() == 3) {
            WheelPathPoint a = window.get(0);
            WheelPathPoint b = window.get(1);
            WheelPathPoint c = window.get(2);
            ready.add(b.changeLatLng((a.getWgLat() + b.getWgLat() + c.getWgLat()) / 3,
                    (a.getWgLon() + b.getWgLon() + c.getWgLon()) / 3));
            window.remove(0);
        } else if (window.size() == 1) {
            ready.add(point);
        }
    }

    public static synchronized void getRemainingGps() {
        if (window.size() > 1) {
            ready.add(window.get(window.size() - 1));
        }
        window.clear();
    }

    public static synchronized boolean hasSmoothPoint() {
        return !ready.isEmpty();
    }

    public static synchronized WheelPathPoint getPoint() {
        return ready.poll();
    }
}

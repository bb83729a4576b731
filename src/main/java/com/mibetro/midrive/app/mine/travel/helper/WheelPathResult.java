/*
 * Pairs a path's point list with its distance as a float so both can be returned together; the
 * list reference is stored as given.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.List;

public class WheelPathResult {
    private final float distance;
    private final List<WheelPathPoint> points;

    public WheelPathResult(float distance, List<WheelPathPoint> points) {
        this.distance = distance;
        this.points = points;
    }

    public float getDistance() {
        return distance;
    }

    public List<WheelPathPoint> getPoints() {
        return points;
    }
}

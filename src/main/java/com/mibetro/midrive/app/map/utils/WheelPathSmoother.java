/*
 * Smooths and thins a wheel track given as WheelPathPoint lists along two separate routes. The
 * static route, smoothTrajectory, feeds interior points into WheelPathUtil's stream smoother and
 * drains what it emits. It then flushes the remainder and sorts everything by timestamp into one
 * static list. The instance route, smoothPoints and interpolatePair, pulls points toward their
 * predecessor through a per-axis gain filter. That filter's step, norm and gain fields persist
 * between calls, so results depend on earlier calls on the same instance. The curvature filters
 * keep or drop points by their distance in meters from the line joining neighbours.
 */
package com.mibetro.midrive.app.map.utils;

import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.map.utils.WheelPathUtil;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 平滑算法
 */
public class WheelPathSmoother {
    /**
     * Shared by all calls and instances: smoothTrack clears, refills and returns this same list,
     * so a returned result is overwritten by the next smoothTrajectory call.
     */
    private static List<WheelPathPoint> smoothedPoints = new ArrayList<>();

    /**
     * Number of filter passes per point for smoothPoints and interpolatePair; interpolate caps it
     * at 10.
     */
    private int smoothIterations = 7;
    /**
     * Thresholds in meters, since curvature is built from wheelDistance results.
     */
    private float minCurvature = 0.3f;
    private float maxCurvature = 5.0f;
    /**
     * Both biases are added in smoothStep and have no effect at 0.0; a positive gainBias can push
     * the gain past 1 so the result overshoots the end point.
     */
    private double gainBias = 0.0;  //增益偏置
    private double normBias = 0.0; //误差范数偏置

    private double startLng;
    private double startLat;
    private double endLng;
    private double endLat;

    private double smoothedLng;
    private double smoothedLat;
    /**
     * Per-axis filter state: the noise values are set only by initFilterParams, while step is
     * rewritten by every smoothStep and carries into the next call.
     */
    private double lngNoiseVar;
    private double latNoiseVar;
    private double lngStep;
    private double latStep;
    private double lngNorm;
    private double latNorm;
    private double lngGain;
    private double latGain;

    //曲率计算
    public static double curvature(WheelPathPoint pre, WheelPathPoint start, WheelPathPoint end) {
        // Returns the height of triangle pre-start-end over base start-end, i.e. how far pre lies
        // from the line through start and end. Sides 3 and 4 with base 5 give area 6 and 6 * 2 / 5
        // = 2.4 m. If start and end coincide, the result is 0 / 0 = NaN, which fails both filter
        // comparisons.
        double h = MapMarkerUtils.wheelDistance(start, end);
        double a = MapMarkerUtils.wheelDistance(pre, start);
        double b = MapMarkerUtils.wheelDistance(pre, end);
        double s = triangleArea(a, b, h);
        return s * 2 / h;
    }

    private static WheelPathPoint lastPoint(List<WheelPathPoint> wheelPathPoints) {
        // Null or empty returns null, which the filters read as no point kept yet.
        if (wheelPathPoints == null || wheelPathPoints.size() == 0) {
            return null;
        }
        return wheelPathPoints.get(wheelPathPoints.size() - 1);
    }

    //三角形面积
    private static double triangleArea(double a, double b, double c) {
        double p = (a + b + c) / 2;
        // Heron's formula, with p the semi-perimeter.
        return Math.sqrt(p * (p - a) * (p - b) * (p - c));
    }

    /**
     * Called at the start of densify and lazily by interpolate; it resets step so a densify run
     * starts from the same gains whatever ran before.
     */
    private void initFilterParams() {
        lngNoiseVar = 0.001;
        latNoiseVar = 0.001;
        lngStep = 0.0005698402909980532;
        latStep = 0.0005698402909980532;
    }

    private static List<WheelPathPoint> smoothTrack(List<WheelPathPoint> wheelPathPoints) {
        if (!smoothedPoints.isEmpty()) {
            smoothedPoints.clear();
        }
        // WheelPathUtil is re-initialised for every track before any point is fed.
        WheelPathUtil.init();
        for (int i = 0; i < wheelPathPoints.size(); i++) {
            WheelPathPoint originGps = wheelPathPoints.get(i);
            // The first and last input points bypass the smoother and are added unchanged;
            // interior points are fed with speed and timestamp truncated to int.
            if (i == 0 || i == wheelPathPoints.size() - 1) {
                smoothedPoints.add(originGps);
            } else {
                WheelPathUtil.smoothTrajCal(
                        originGps.getWgLon(),
                        originGps.getWgLat(),
                        (int) originGps.getSpeed(),
                        (int) originGps.getTimestamp(),
                        originGps.getDistance());
                // The smoother can emit zero or several points per input, so its output is drained
                // after every feed.
                while (WheelPathUtil.hasSmoothPoint()) {
                    WheelPathPoint point = WheelPathUtil.getPoint();
                    smoothedPoints.add(point);
                }
            }
        }
        //取出剩余的平滑点
        WheelPathUtil.getRemainingGps();
        while (WheelPathUtil.hasSmoothPoint()) {
            WheelPathPoint point = WheelPathUtil.getPoint();
            smoothedPoints.add(point);
        }
        // The last input point was added before the final flush, so sorting by timestamp is what
        // places it among the flushed points.
        Collections.sort(smoothedPoints, new Comparator<WheelPathPoint>() {
            @Override
            public int compare(WheelPathPoint o1, WheelPathPoint o2) {
                return (int) o1.getTimestamp() - (int) o2.getTimestamp();
            }
        });
        return smoothedPoints;
    }

    /**
     * Each axis moves from start toward end by the gain, where norm = sqrt(noise² + step²) and
     * gain = sqrt(norm² / (norm² + noise²)); step is then updated for the next call. On the first
     * call after initFilterParams the gain is about 0.755, so start 10.0 and end 10.001 give about
     * 10.000755.
     */
    private Point smoothStep(double startLongitude, double endLongitude, double startLatitude, double endLatitude) {
        startLng = startLongitude;
        endLng = endLongitude;
        lngNorm = Math.sqrt(lngNoiseVar * lngNoiseVar + lngStep * lngStep) + normBias;
        lngGain = Math.sqrt(lngNorm * lngNorm / (lngNorm * lngNorm + lngNoiseVar * lngNoiseVar)) + gainBias;
        smoothedLng = startLng + (endLng - startLng) * lngGain;
        lngStep = Math.sqrt((1 - lngGain) * lngNorm * lngNorm);

        startLat = startLatitude;
        endLat = endLatitude;
        latNorm = Math.sqrt(latNoiseVar * latNoiseVar + latStep * latStep) + normBias;
        latGain = Math.sqrt(latNorm * latNorm / (latNorm * latNorm + latNoiseVar * latNoiseVar)) + gainBias;
        smoothedLat = startLat + (endLat - startLat) * latGain;
        latStep = Math.sqrt((1 - latGain) * latNorm * latNorm);

        return Point.fromLngLat(smoothedLng, smoothedLat);
    }

    private List<WheelPathPoint> densify(List<WheelPathPoint> wheelPathPoints, int times) {
        List<WheelPathPoint> points = new ArrayList<>();
        // Null and lists of five points or fewer come back as the same object, unsmoothed.
        if (wheelPathPoints == null || wheelPathPoints.size() <= 5) {
            return wheelPathPoints;
        }
        initFilterParams();
        WheelPathPoint start = wheelPathPoints.get(0);
        WheelPathPoint end;
        points.add(start);
        // The first and last points are kept. Each interior point is replaced by its interpolation
        // toward the previous output point, so smoothing chains along the track.
        for (int i = 1; i < wheelPathPoints.size(); i++) {
            end = wheelPathPoints.get(i);
            if (i < wheelPathPoints.size() - 1) {
                WheelPathPoint wheelPathPoint = interpolate(start, end, times);
                if (wheelPathPoint != null) {
                    points.add(wheelPathPoint);
                    start = wheelPathPoint;
                }
            } else {
                points.add(end);
            }
        }
        return points;
    }

    private WheelPathPoint interpolate(WheelPathPoint start, WheelPathPoint end, int times) {
        // The fields are 0 until initFilterParams runs, so an interpolatePair call before any
        // densify initialises them here; later calls keep the step left by earlier ones.
        if (lngNoiseVar == 0 || latNoiseVar == 0) {
            initFilterParams();
        }
        if (start == null || end == null) {
            return null;
        }
        // times is clamped to 1..10: zero or negative gives one pass, 15 gives ten.
        int dense = 1;
        if (times >= 1 && times <= 10) {
            dense = times;
        } else if (times > 10) {
            dense = 10;
        }
        WheelPathPoint to = end;
        // Each pass keeps only the gain fraction of to's offset from start, so more passes leave
        // the result closer to start.
        for (int i = 0; i < dense; i++) {
            Point point = smoothStep(start.getWgLon(), to.getWgLon(), start.getWgLat(), to.getWgLat());
            to = to.changeLatLng(point.latitude(), point.longitude());
        }
        return to;
    }

    public static List<WheelPathPoint> smoothTrajectory(List<WheelPathPoint> gpsPoints) {
        // Needs a non-null list and returns the shared static list, not a new one.
        return smoothTrack(gpsPoints);
    }

    /**
     * 平滑处理轨迹
     *
     * @param gpsPoints
     * @return
     */
    public List<WheelPathPoint> smoothPoints(List<WheelPathPoint> gpsPoints) {
        // Delegates to densify, so null and short lists pass through unchanged.
        return densify(gpsPoints, smoothIterations);
    }

    /**
     * 按照曲率过滤点，保留曲率小于指定值的点
     *
     * @param gpsPoints
     * @param curvature
     * @return
     */
    private List<WheelPathPoint> filterByMaxCurvature(List<WheelPathPoint> gpsPoints, float curvature) {
        if (gpsPoints == null) {
            return null;
        }
        // Lists of two or fewer points come back as the same object.
        if (gpsPoints.size() <= 2) {
            return gpsPoints;
        }
        List<WheelPathPoint> filterPoints = new ArrayList<>();
        for (int i = 0; i < gpsPoints.size(); i++) {
            WheelPathPoint last = lastPoint(filterPoints);
            WheelPathPoint current = gpsPoints.get(i);
            if (last == null || i == 0 || i == gpsPoints.size() - 1) {
                filterPoints.add(current);
            } else {
                // Keeps current only when it lies less than the threshold from the line between
                // the last kept point and the next input point, e.g. 3 m off the line passes a 5 m
                // limit. Because the test uses the last kept point, dropping one point changes the
                // test for the next.
                if (curvature(current, last, gpsPoints.get(i + 1)) < curvature) {
                    filterPoints.add(current);
                }
            }
        }
        return filterPoints;
    }

    /**
     * 按照曲率过滤点，保留曲率大于指定值的点
     *
     * @param gpsPoints
     * @param curvature
     * @return
     */
    private List<WheelPathPoint> filterByMinCurvature(List<WheelPathPoint> gpsPoints, float curvature) {
        if (gpsPoints == null) {
            return null;
        }
        if (gpsPoints.size() <= 2) {
            return gpsPoints;
        }
        List<WheelPathPoint> filterPoints = new ArrayList<>();
        for (int i = 0; i < gpsPoints.size(); i++) {
            WheelPathPoint last = lastPoint(filterPoints);
            WheelPathPoint current = gpsPoints.get(i);
            if (last == null || i == 0 || i == gpsPoints.size() - 1) {
                filterPoints.add(current);
            } else {
                // The reverse test keeps a point only when it lies more than the threshold from
                // that line, so with 0.3 m nearly straight runs lose their interior points.
                if (curvature(current, last, gpsPoints.get(i + 1)) > curvature) {
                    filterPoints.add(current);
                }
            }
        }
        return filterPoints;
    }

    private List<WheelPathPoint> filterDefaultMax(List<WheelPathPoint> oriPoints) {
        return filterByMaxCurvature(oriPoints, maxCurvature);
    }

    /**
     * 2点插值
     *
     * @param start
     * @param end
     * @return
     */
    public WheelPathPoint interpolatePair(WheelPathPoint start, WheelPathPoint end) {
        // Shares filter state with densify on this instance, so the same pair can give a different
        // point after earlier calls.
        return interpolate(start, end, smoothIterations);
    }

    /**
     * 保留曲率大于 minCurvature 的点
     *
     * @param oriPoints
     * @return
     */
    public List<WheelPathPoint> filterDefaultMin(List<WheelPathPoint> oriPoints) {
        return filterByMinCurvature(oriPoints, minCurvature);
    }
}
